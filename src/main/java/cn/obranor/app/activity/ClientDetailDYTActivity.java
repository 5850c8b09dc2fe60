/*
 * Shows the details of one terminal, found by the serial number in the launching intent, and lets
 * the user dial the linked client or edit the client's name and mobile. init reads the intent
 * extras and calls query, which passes code 2 with handler; case 2 fills in the volumes, partner
 * and activation time, and also the masked phone and dial button when a client is set.
 * Pull-to-refresh runs query again after a short delay. The edit dialog calls queryclient with
 * code 3, and case 3 updates the view on success. For show "0" it also posts the new
 * registered/unregistered counts on the EventBus, and the registered flag makes sure the counts
 * move only once.
 */
package cn.obranor.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.obranor.app.CheckActivity;
import cn.obranor.app.MessageEvent;
import cn.obranor.app.R;
import cn.obranor.app.model.ActDetail;
import cn.obranor.app.model.ReturnJson;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class ClientDetailDYTActivity extends CheckActivity implements View.OnClickListener {
    /**
     * possn is the serial with any leading "sn: " removed. tel is the number the dial button
     * calls, and pendingTel holds an edited number until case 3 accepts it.
     */
    private String possn,show,tel,cname,pid,pendingTel;
    /**
     * These counts are read from the intent only when show is "0", and only case 3 changes them.
     */
    private int reg,unreg;
    /**
     * Set once the terminal is known to have a client, either from the detail reply or from a
     * successful edit, so that a later edit leaves reg and unreg alone.
     */
    private boolean registered;
    private TextView adall,adtel,adsn,adday,adname,adtime,adpartner;
    private RelativeLayout adlayout;
    private RelativeLayout adbtn;
    private LinearLayout adedit;
    private SwipeRefreshLayout swipeRefreshLayout;
    private AlertDialog dialog;
    private Intent intent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actdetail);
        initView();
        init();
    }
    private void initView() {
        swipeRefreshLayout=findViewById(R.id.ad_swipe);
        adlayout=findViewById(R.id.ad_layout);
        adbtn=findViewById(R.id.ad_btn);
        adall=findViewById(R.id.ad_all);
        adtel=findViewById(R.id.ad_tel);
        adsn=findViewById(R.id.ad_sn);
        adday=findViewById(R.id.ad_day);
        adname=findViewById(R.id.ad_name);
        adtime=findViewById(R.id.ad_time);
        adpartner=findViewById(R.id.ad_partner);
        adedit=findViewById(R.id.ad_edit);
        adbtn.setOnClickListener(this);
        adedit.setOnClickListener(this);
        findViewById(R.id.ad_back).setOnClickListener(this);
    }
    private void init() {
        //获取状态栏高度
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        // getIdentifier returns 0 when the platform defines no such dimen, and then the header
        // keeps its layout padding.
        if (resourceId > 0) {
            // 根据资源ID获取响应的尺寸值
            int statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            adlayout.setPadding(0,statusBarHeight,0,0);
        }
        // Created before query, which fills it in; queryclient clears it and refills it.
        data=new HashMap<>();
        intent=getIntent();
        // For example, "sn: A1" becomes "A1", which is shown as "SN:A1".
        possn=intent.getStringExtra("possn").replace("sn: ","");
        show=intent.getStringExtra("show");
        pid=intent.getStringExtra("pid");
        // A non-empty pid hides the edit entry; a null or empty pid leaves it visible.
        if (pid!=null&&!pid.equals("")){
            adedit.setVisibility(View.GONE);
        }
        // For any other show value the counts stay 0, and case 3 never touches them.
        if (show.equals("0")){
            reg=intent.getIntExtra("reg",0);
            unreg=intent.getIntExtra("unreg",0);
        }
        adsn.setText("SN:"+possn);
        //下拉刷新
        swipeRefreshLayout.setColorSchemeColors(Color.GREEN, Color.YELLOW, Color.RED);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestData();
            }
        });
        query();
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ad_back:
                finish();
                break;
            case R.id.ad_btn:
                // ACTION_DIAL opens the dialer with tel filled in but does not place the call. tel
                // comes from case 2 or case 3, which are also the only places that make this
                // button visible.
                intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + tel);
                intent.setData(data);
                startActivity(intent);
                break;
            case R.id.ad_edit:
                showPassDialog(possn);
                break;
        }
    }
    /**
     * 修改商户资料
     * @param sn
     */
    private void showPassDialog(final String sn) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.item_register,null);
        builder.setView(view);
        // Kept in the field so case 3 can dismiss it as well.
        dialog = builder.show();
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_corner_bg);
        dialog.getWindow().setLayout(tu.dp2px(this, 300), tu.dp2px(this,210));
        final EditText nam =  view.findViewById(R.id.reg_edit_name);
        final EditText tel =  view.findViewById(R.id.reg_edit_tel);
        TextView cancel = view.findViewById(R.id.reg_cancel);
        TextView submit=view.findViewById(R.id.reg_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the fields exactly as typed, empty strings included, and closes the
                // dialog without waiting for the reply.
                queryclient(sn,tel.getText().toString(),nam.getText().toString());
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both fields before closing.
                nam.setText("");
                tel.setText("");
                dialog.dismiss();
            }
        });
    }
    /**
     * 下拉刷新
     */
    private void requestData() {
        // After a 100 ms delay query runs. The refresh spinner then stops at once, not when the
        // reply arrives.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                query();
                swipeRefreshLayout.setRefreshing(false);
            }
        }, 100);
    }

    /**
     * 修改商户信息
     */
    private void queryclient(String sn,String mobile,String client){
        // Case 0 or case 3 dismisses this progress dialog.
        dialogs=tu.ProgressDialog(this);
        // These are kept before the request so case 3 can show them once the server accepts. tel,
        // the number the dial button uses, is only updated then.
        pendingTel=mobile;
        cname=client;
        // Clearing removes the entries left by query, so the map holds only these five keys when
        // it is passed on.
        data.clear();
        data.put("id",sp.getString("id",""));
        data.put("token",sp.getString("token",""));
        data.put("possn",sn);
        data.put("mobile",mobile);
        data.put("client",client);
        tu.interquery("act/client",data,handler,3);
    }

    /**
     * 查询代理商信息
     */
    private void query(){
        data.put("id",userid);
        data.put("token",token);
        data.put("possn",possn);
        // Code 2 matches case 2 of handler, which reads the reply.
        tu.interquery("act/detail",data,handler,2);
    }
    /**
     * Dispatches on msg.what: 0 shows an error toast, 2 fills the detail view and 3 applies an
     * edit. It returns false in every case.
     */
    private Handler handler=new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            ReturnJson rj;
            switch (msg.what){
                case 0:
                    // The null check covers a failure of query, which never creates a progress
                    // dialog.
                    if (dialogs!=null){
                        dialogs.dismiss();
                    }
                    Toast.makeText(ClientDetailDYTActivity.this, R.string.app_error, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    rj=(ReturnJson)msg.obj;
                    if (tu.checkCode(ClientDetailDYTActivity.this,rj)){
                        ActDetail actDetail=tu.fromJson(rj.getReturndata().toString(),ActDetail.class);
                        // The volume strings are parsed with Float.valueOf before they are
                        // formatted.
                        adall.setText(tu.moneyformat(Float.valueOf(actDetail.getAllvolume())));
                        // An empty client leaves the name, phone and dial button as they are. A
                        // non-empty client marks the terminal registered.
                        if (!actDetail.getClient().equals("")){
                            registered = true;
                            adname.setText(actDetail.getClient());
                            tel=actDetail.getMobile();
                            // Only 11-character numbers are shown, masked in the middle:
                            // "12345678901" is shown as "123****8901". Numbers of any other length
                            // leave adtel unchanged.
                            if (tel!=null&&tel.length()==11){
                                adtel.setText(tel.substring(0,3)+"****"+tel.substring(tel.length()-4,tel.length()));
                            }
                            adbtn.setVisibility(View.VISIBLE);
                        }
                        adpartner.setText(actDetail.getName());
                        adtime.setText(actDetail.getAct_time());
                        adday.setText(tu.moneyformat(Float.valueOf(actDetail.getMonthvolume())));
                    }
                    break;
                case 3:
                    // Both dialogs are closed before the reply is checked, whatever the outcome.
                    dialog.dismiss();
                    dialogs.dismiss();
                    rj=(ReturnJson)msg.obj;
                    if (tu.checkCode(ClientDetailDYTActivity.this,rj)){
                        // The values saved in queryclient are applied only now. If the server
                        // rejects the edit, tel and the screen keep their old values.
                        adname.setText(cname);
                        tel=pendingTel;
                        if (tel!=null&&tel.length()==11){
                            adtel.setText(tel.substring(0,3)+"****"+tel.substring(tel.length()-4,tel.length()));
                        }
                        adbtn.setVisibility(View.VISIBLE);
                        Toast.makeText(ClientDetailDYTActivity.this,"修改商户成功", Toast.LENGTH_SHORT).show();
                        //修改成功更新激活数据列表
                        if (show.equals("0") && !registered){
                            // The first successful edit of a terminal without a client moves it
                            // from unregistered to registered. For example, reg 4 and unreg 6
                            // become 5 and 5, posted as {"5","5"}.
                            unreg=unreg-1;
                            reg=reg+1;
                            EventBus.getDefault().post(new MessageEvent(new String[]{reg+"",unreg+""}));
                        }
                        // Set after the count update so that a second edit does not shift the
                        // counts again.
                        registered = true;
                    }
                    break;
            }
            return false;
        }
    }).get());
    @Override
    public void onDestroy(){
        super.onDestroy();
        // Drops queued messages so that no case runs against the views after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
