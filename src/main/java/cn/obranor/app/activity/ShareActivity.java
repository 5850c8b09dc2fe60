/*
 * Runs a share screen whose buttons either open another screen or fetch a set of QR images from
 * the server. The QR button calls query, which sends the user id and token with reply code 2. The
 * handler turns that reply into qrlist entries and lays a full-screen carousel pager and a close
 * button over s_bg. qrlist is shared by the handler, the pager adapter and the item click
 * callback, so it is refilled before each new adapter is set. Tapping an image opens QRActivity
 * for that item and then takes the overlay down, as the close button does.
 */
package cn.obranor.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.obranor.app.CheckActivity;
import cn.obranor.app.R;
import cn.obranor.app.adapter.HorizontalPagerAdapter;
import cn.obranor.app.inter.ListItemClickHelp;
import cn.obranor.app.model.QRimage;
import cn.obranor.app.model.ReturnJson;

import com.gigamole.infinitecycleviewpager.HorizontalInfiniteCycleViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能 ：分享.
 */
public class ShareActivity extends CheckActivity implements View.OnClickListener {
    private LinearLayout s_layout;
    private RelativeLayout s_bg;

    /**
     * Reused by every navigation branch; each branch builds a fresh Intent before starting it.
     */
    private Intent intent;

    private HorizontalInfiniteCycleViewPager qrViewPager;
    private ImageView oclose;

    /**
     * One map per QR item with the keys img (full image address) and id; the adapter click
     * callback reads it by position.
     */
    private List<Map<String, Object>> qrlist;
    private Map<String, Object> data;

    /**
     * Screen width minus 60dp, in pixels; set in init and used only to size the top padding of
     * s_layout.
     */
    private int screenWidth;

    /**
     * Reply handler for the server request: what 0 shows a generic error toast, what 2 carries a
     * ReturnJson holding the QR list, and any other code is ignored.
     */
    private Handler handler = new Handler((Handler.Callback) new WeakReference(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what){
                case 0:
                    Toast.makeText(ShareActivity.this, R.string.app_error, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    ReturnJson qjson = (ReturnJson)message.obj;
                    // Nothing on screen changes unless tu.checkCode accepts the reply.
                    if (tu.checkCode(ShareActivity.this, qjson)){
                        // Any pager and close button left from an earlier reply are detached
                        // before the list they show is cleared.
                        if (qrViewPager != null) {
                            s_bg.removeView(oclose);
                            s_bg.removeView(qrViewPager);
                        }
                        qrlist.clear();
                        // The return data is turned back into text and parsed as a QRimage, whose
                        // item list gives one carousel page per entry.
                        QRimage qi = tu.fromJson(qjson.getReturndata().toString(), QRimage.class);
                        for (int i = 0; i < qi.getAryList().size(); i++){
                            Map<String, Object> map = new HashMap<>();
                            String photo = qi.getAryList().get(i).getImage();
                            // Relative image paths are made absolute, while an address already
                            // starting with http, or an empty one, is stored unchanged. For
                            // example, /upload/a.png loses its leading slash and becomes
                            // upload/a.png joined to the fixed base address.
                            if (!TextUtils.isEmpty(photo) && !photo.startsWith("http")) {
                                Log.d("IMAGE_URL", "handleMessage<<-->>>:" + photo.substring(0, 1) + photo.startsWith("/"));
                                if (photo.startsWith("/")) {
                                    // The path is known to start with a slash here, so the first
                                    // match removed is that leading one, which keeps the joined
                                    // address from having a double slash.
                                    photo = photo.replaceFirst("/", "");
                                    Log.d("IMAGE_URL", "handleMessage:------" + photo);
                                }
                                photo = "http://api.example/" + photo;
                                Log.d("IMAGE_URL", "handleMessage: "+ photo);
                            }
                            map.put("img", photo);
                            map.put("id", qi.getAryList().get(i).getId());
                            qrlist.add(map);
                        }
                        // Each successful reply builds a new pager and close button and adds both
                        // to s_bg, after the earlier pair was detached above. The fields then
                        // refer to the newest pair, which is the only one shown.
                        qrViewPager = new HorizontalInfiniteCycleViewPager(ShareActivity.this);
                        // The pager fills s_bg, and its translucent black background dims the
                        // share screen behind it; the scale settings set how large the centred and
                        // outer pages are drawn.
                        qrViewPager.setBackgroundColor(Color.parseColor("#CC000000"));
                        qrViewPager.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        qrViewPager.setInterpolator(new AccelerateDecelerateInterpolator());
                        qrViewPager.setScrollDuration(250);
                        qrViewPager.setCenterPageScaleOffset(30.0f);
                        qrViewPager.setMinPageScaleOffset(5.0f);
                        qrViewPager.setMaxPageScale(0.8f);
                        qrViewPager.setMinPageScale(0.55f);
                        qrViewPager.setMediumScaled(false);
                        oclose = new ImageView(ShareActivity.this);
                        oclose.setImageResource(R.mipmap.oclose);
                        // The close button sits at the top right, 40dp down from the top and 20dp
                        // in from the right edge, each converted to pixels for the current
                        // density.
                        RelativeLayout.LayoutParams olp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        olp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        olp.setMargins(0, tu.dp2px(ShareActivity.this, 40f), tu.dp2px(ShareActivity.this, 20.0f), 0);
                        oclose.setLayoutParams(olp);
                        // The pager is added before the close button, so the button is drawn on
                        // top of the full-size pager and stays tappable.
                        s_bg.addView(qrViewPager);
                        s_bg.addView(oclose);

                        // Closing only detaches the two views; qrlist and the fields keep their
                        // values until the next reply replaces them.
                        oclose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                s_bg.removeView(oclose);
                                s_bg.removeView(qrViewPager);
                            }
                        });
                        // The adapter gets the same qrlist instance, so position in the click
                        // callback indexes the item that was shown.
                        qrViewPager.setAdapter(new HorizontalPagerAdapter(ShareActivity.this, qrlist, new ListItemClickHelp() {
                            @Override
                            public void onClick(View convertView, View v, int position, int callbackId) {
                                switch (callbackId) {
                                    // Only a tap on the image view opens the QR page. The url path
                                    // joins the referral value and the item id, so referral R1 and
                                    // id 5 give mobile/qrcode/type/id/R1/type/5.html.
                                    case R.id.qr_img:
                                        intent = new Intent(ShareActivity.this, QRActivity.class);
                                        intent.putExtra("url", "mobile/qrcode/type/id/" + referral + "/type/" + qrlist.get(position).get("id") + ".html");
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                                        break;
                                }
                                // Whatever view was tapped, the overlay is taken down afterwards,
                                // so coming back from QRActivity shows the plain share screen.
                                s_bg.removeView(oclose);
                                s_bg.removeView(qrViewPager);
                            }
                        }));
                    }
                    break;
            }
            return false;
        }
    }).get());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        initView();
        init();
    }

    /**
     * Four buttons share this activity as their listener, and onClick tells them apart by view id.
     */
    private void initView() {
        s_bg = (RelativeLayout) findViewById(R.id.share_bg);
        s_layout = (LinearLayout) findViewById(R.id.share_layout);
        findViewById(R.id.share_qr).setOnClickListener(this);
        findViewById(R.id.share_regedit).setOnClickListener(this);
        findViewById(R.id.share_txt).setOnClickListener(this);
        findViewById(R.id.share_back).setOnClickListener(this);
    }

    private void init() {
        qrlist = new ArrayList<>();
        data = new HashMap<>();
        // s_layout is pushed down in proportion to the usable width, multiplying before dividing
        // so int arithmetic keeps precision. A 1080px screen at density 2 gives 1080 - 120 = 960,
        // and 960*1310/1038 = 1211 after truncation.
        screenWidth = tu.getScreenWidth(this) - tu.dp2px(this, 60.0f);
        s_layout.setPadding(0, screenWidth*1310/1038, 0, 0);
        int statusBarHeight = 0;
        // getIdentifier returns 0 when the platform has no status_bar_height dimension, and then
        // s_bg keeps its layout padding. Otherwise s_bg is pushed down by the status bar height.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            s_bg.setPadding(0, statusBarHeight, 0, 0);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.share_back:
                finish();
                break;
            case R.id.share_qr:
                query();
                break;
            case R.id.share_regedit:
                // Only the registration screen is given the referral value; the text screen below
                // gets the same header, fun and back extras but no referral.
                intent = new Intent(this, RegeditActivity.class);
                intent.putExtra("header", "面对面开通");
                intent.putExtra("fun", "share");
                intent.putExtra("back", "close");
                intent.putExtra("referral", referral);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
            case R.id.share_txt:
                intent = new Intent(this, CenterActivity.class);
                intent.putExtra("header", "中央文案");
                intent.putExtra("fun", "");
                intent.putExtra("back", "close");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
        }
    }

    /**
     * Each tap sends a new request. The shared data map is cleared first so only id and token are
     * sent, and reply code 2 routes the answer to the list branch of handler.
     */
    private void query() {
        data.clear();
        data.put("id", userid);
        data.put("token", token);
        tu.interquery("system/qrlist", data, handler, 2);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping queued messages stops a late reply from rebuilding views after the activity is
        // gone.
        handler.removeCallbacksAndMessages(null);
    }
}
