/*
 * Shows one ranking entry. The constructor inflates list_rank and finds the three views once. Each
 * query call then fills the icon and the two text lines from a string array and places them at
 * vertical offsets scaled from the screen width.
 */
package cn.obranor.app.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obranor.app.R;
import cn.obranor.app.util.ToolUtil;

public class RankLayout extends LinearLayout {
    private ImageView r_img;
    private TextView r_member;
    private TextView r_txt;

    private ToolUtil tu;
    private int screenwidth,margin,rate;
    private RelativeLayout layout;

    public RankLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.list_rank, this);
        initView();
    }

    private void initView(){
        r_img=findViewById(R.id.rank_img);
        r_member=findViewById(R.id.rank_member);
        r_txt=findViewById(R.id.rank_txt);
    }

    /**
     * val needs at least three entries; val[0] picks the mipmap named "up_" plus its value, and
     * getIdentifier gives 0 when no such resource exists.
     */
    public void query(Context cnt,String[] val){
        int res = getResources().getIdentifier("up_"+val[0],"mipmap", getContext().getPackageName());
        r_img.setImageResource(res);
        r_member.setText(val[1]);
        r_txt.setText(val[2]);

        init(cnt);
    }

    private void init(Context cnt){
        tu=new ToolUtil();
        screenwidth = tu.getScreenWidth(cnt);
        margin= tu.dp2px(cnt,60);

        // Integer maths with the multiplication done first; e.g. width 1080 and margin 180 give
        // 779*900/750 = 934, with 934.8 truncated.
        rate = 779 * (screenwidth - margin) / 750;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);  //设置居中
        // Offsets are fractions of rate: with rate 934 this is 261*934/799 = 305, and the next two
        // views get 620 and 730; these RelativeLayout params assume a RelativeLayout parent.
        params.setMargins(0, 261*rate/799, 0, 0);
        r_img.setLayoutParams(params);

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);  //设置居中
        params2.setMargins(0, 531*rate/799, 0, 0);
        r_member.setLayoutParams(params2);

        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params3.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);  //设置居中
        params3.setMargins(0, 625*rate/799, 0, 0);
        r_txt.setLayoutParams(params3);
    }
}
