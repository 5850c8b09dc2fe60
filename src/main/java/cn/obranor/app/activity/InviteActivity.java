/*
 * Shows the fee terms of one rate, named by the rateid extra on the launching intent. onCreate
 * binds the views, pads the header below the status bar and requests code/rate_info with that
 * rateid plus the user's id and token. The handler fills the text views from the parsed Invite, or
 * shows an error; the back link only finishes the screen.
 */
package cn.obranor.app.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obranor.app.CheckActivity;
import cn.obranor.app.R;
import cn.obranor.app.model.Invite;
import cn.obranor.app.model.ReturnJson;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class InviteActivity extends CheckActivity implements View.OnClickListener {
    private TextView itrade, iday, itime, ibig_dai, ibig_jie, idai, ijie, itxt;
    private LinearLayout iheader;//规避状态栏
    /**
     * Reply 1 always dismisses the progress dialog first, then fills the views only if checkCode
     * accepts it. The total limit gets the 万/日 suffix and each rate a percent sign, so a credit
     * value of 0.6 shows as 0.6%. Reply 0 marks a failed request.
     */
    private Handler handler = new Handler(new WeakReference<>(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ReturnJson returnJson = (ReturnJson) msg.obj;
                    dialogs.dismiss();
                    if (tu.checkCode(InviteActivity.this, returnJson)) {
                        Invite invite = tu.fromJson(returnJson.getReturndata().toString(), Invite.class);
                        itrade.setText(invite.getRate().getSing_trade_max());
                        iday.setText(invite.getRate().getTotal_limit() + "万/日");
                        itime.setText("代付费活动时间：" + invite.getRate().getStart_time() + "-" + invite.getRate().getEnd_time());
                        ibig_dai.setText(invite.getRate().getLarge_credit() + "%");
                        ibig_jie.setText(invite.getRate().getLarge_debit() + "%");
                        idai.setText(invite.getRate().getCredit() + "%");
                        ijie.setText(invite.getRate().getDebit() + "%");
                        itxt.setText("微信/支付宝/云闪付（<1000）" + invite.getRate().getQrcode() + "%");
                    }
                    break;
                case 0:
                    dialogs.dismiss();
                    Toast.makeText(InviteActivity.this, R.string.app_error, Toast.LENGTH_SHORT).show();
                    break;
            }
            return false;
        }
    }).get());
    private String rateid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        initView();
        init();
    }

    private void initView() {
        iheader = findViewById(R.id.invite_header);
        itrade = findViewById(R.id.invite_trade);
        ibig_dai = findViewById(R.id.invite_big_dai);
        ibig_jie = findViewById(R.id.invite_big_jie);
        idai = findViewById(R.id.invite_dai);
        ijie = findViewById(R.id.invite_jie);
        itime = findViewById(R.id.invite_time);
        iday = findViewById(R.id.invite_day);
        itxt = findViewById(R.id.invite_txt);
        findViewById(R.id.invite_back).setOnClickListener(this);
    }

    private void init() {
        //规避状态栏
        int statusBarHeight = 0;
        // getIdentifier returns 0 when the platform has no status_bar_height dimension, and then
        // the header keeps its layout padding.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            iheader.setPadding(0, statusBarHeight, 0, 0);
        }
        intent = getIntent();
        // If the caller set no rateid extra, getStringExtra returns null and that null goes into
        // the request map.
        rateid = intent.getStringExtra("rateid");
        data = new HashMap<>();
        query(rateid, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //移除回调和消息，防止内存泄露
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The parameter named data is the rateid and shadows the data field, so the field is reached
     * through this.data. When isDialog is true the dialog exists before the request, which the
     * handler relies on when it dismisses without a null check; init passes true.
     */
    private void query(String data, boolean isDialog) {
        if (isDialog) {
            dialogs = tu.ProgressDialog(this);
        }
        this.data.put("rateid", data);
        this.data.put("id", userid);
        this.data.put("token", token);
        tu.interquery("code/rate_info", this.data, handler, 1);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.invite_back:
                finish();
                break;
        }
    }
}
