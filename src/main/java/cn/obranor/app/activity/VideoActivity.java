/*
 * Plays a video from the "url" intent extra in a VideoView with a standard MediaController. The
 * progress dialog held in dialogs is dismissed when the player is prepared, when playback fails,
 * or when buffering passes 1 percent. onConfigurationChanged shows the close button and hides the
 * header in landscape, and does the reverse in portrait.
 */
package cn.obranor.app.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.VideoView;

import cn.obranor.app.CheckActivity;
import cn.obranor.app.R;
import cn.obranor.app.layout.HeadLayout;

/**
 * 视频播放
 */
public class VideoActivity extends CheckActivity implements MediaPlayer.OnPreparedListener{
	private VideoView video;
	private Intent intent;
	private HeadLayout head;
	private LinearLayout close;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		initView();
		init();
	}
	
	private void initView(){
		this.video=(VideoView) this.findViewById(R.id.video_view);
		this.head=(HeadLayout) this.findViewById(R.id.video_header);
		this.close=(LinearLayout)this.findViewById(R.id.video_close);
		this.close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	/**
	 * Plays the path given in the "url" extra. The progress dialog created here is dismissed when
	 * the video is prepared or fails to play.
	 */
	private void init(){
		// The dialog is created before the listeners are attached, so the prepared and error
		// callbacks always have a dialog to dismiss.
		intent=getIntent();
		dialogs=tu.ProgressDialog(this);
		this.video.setOnPreparedListener(this);
		this.video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				dialogs.dismiss();
				// Returning false reports the error as not handled, so the VideoView's default
				// error handling still runs after the dialog is dismissed.
				return false;
			}
		});
		MediaController controller=new MediaController(this);
		this.video.setMediaController(controller);
		this.video.setVideoPath(intent.getStringExtra("url"));
		this.video.requestFocus();
		this.video.start();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Orientations other than landscape or portrait leave both views as they are.
		switch (newConfig.orientation) {
		case Configuration.ORIENTATION_LANDSCAPE: // 横屏
			this.close.setVisibility(LinearLayout.VISIBLE);
			this.head.setVisibility(HeadLayout.GONE);
			break;
		case Configuration.ORIENTATION_PORTRAIT: // 竖屏
			this.close.setVisibility(LinearLayout.GONE);
			this.head.setVisibility(HeadLayout.VISIBLE);
			break;
		}
	}
	@Override
	public void onPrepared(MediaPlayer player) {
		// The buffering listener is attached to the prepared player, so updates only start after
		// preparation.
		dialogs.dismiss();
		player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			int currentPosition;
			int duration;
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
				currentPosition=video.getCurrentPosition();
				duration=video.getDuration();
				// Playback position as a whole percentage of duration: 30,000 ms of a 120,000 ms
				// video gives 25.
				int rate=currentPosition*100/duration;
				SeekBar bar=new SeekBar(VideoActivity.this);
				bar.setProgress(rate);
				bar.setSecondaryProgress(percent);
				// Buffering updates above 1 percent also dismiss the dialog. Repeated
				// calls to dismiss are harmless.
				if (percent>1) {
					dialogs.dismiss();
				}
				
			}
		});
		
	}

}
