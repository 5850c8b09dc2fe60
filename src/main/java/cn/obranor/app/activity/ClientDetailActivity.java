/*
 * Shows the details of one POS serial passed in by the intent, and lets the user set the client
 * name and phone for that serial. onCreate binds the views, then init reads the extras and calls
 * query. query's reply is handled in handler case 2, which fills in the totals, partner and
 * activation time, plus the client name, phone and dial button when a client exists. The edit
 * button opens a dialog whose submit calls queryclient; its reply in case 3 shows the new client.
 * In the show "0" mode it also posts updated registered/unregistered counts over EventBus.
 * registered records whether the serial already has a client, so the counts move at most once per
 * screen.
 */
package cn.obranor.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obranor.app.CheckActivity;
import cn.obranor.app.MessageEvent;
import cn.obranor.app.R;
import cn.obranor.app.model.ActDetail;
import cn.obranor.app.model.ReturnJson;

import com.google.gson.Gson;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class ClientDetailActivity extends CheckActivity implements View.OnClickListener {
    private Intent intent;
    /**
     * possn is the serial without its "sn: " prefix. tel and cname keep the last submitted values
     * so case 3 can show them once the reply succeeds. show chooses whether counts are tracked.
     */
    private String possn,show,tel,cname;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RelativeLayout adlayout,adbtn;
    private TextView adall,adtel,adsn,adday,adname,adtime,adpartner;
    /**
     * Read from the intent only when show is "0"; each defaults to 0 when the extra is absent.
     */
    private int reg,unreg;
    /**
     * Set true when the detail reply names a client, or after a successful submit.
     */
    private boolean registered;
    private AlertDialog dialog;
    /**
     * msg.what selects the branch: 0 is a failed request, 2 the detail reply and 3 the
     * client-update reply.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // A failure can come from the first detail query, before either dialog exists,
                    // so both are null-checked here.
                    if (dialog != null) dialog.dismiss();
                    if (dialogs != null) dialogs.dismiss();
                    Toast.makeText(ClientDetailActivity.this, R.string.app_error, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    ReturnJson rj = (ReturnJson)msg.obj;
                    if (tu.checkCode(ClientDetailActivity.this,rj)) {
                        // The returndata payload is turned into its string form and parsed by Gson
                        // into ActDetail.
                        ActDetail actDetail = new Gson().fromJson(rj.getReturndata().toString(),ActDetail.class);
                        // Volumes arrive as strings and are parsed to float before being formatted
                        // as money.
                        adall.setText(tu.moneyformat(Float.valueOf(actDetail.getAllvolume())));
                        // An empty client string means no client yet, so the name, phone and
                        // hidden dial button are left as they were.
                        if (!actDetail.getClient().equals("")){
                            registered = true;
                            adname.setText(actDetail.getClient());
                            adtel.setText(actDetail.getMobile());
                            adbtn.setVisibility(View.VISIBLE);
                        }
                        adpartner.setText(actDetail.getName());
                        adtime.setText(actDetail.getAct_time());
                        adday.setText(tu.moneyformat(Float.valueOf(actDetail.getMonthvolume())));
                    }
                    break;
                case 3:
                    // Case 3 follows a submit, which created both the register dialog and the
                    // progress dialog.
                    dialog.dismiss();
                    dialogs.dismiss();
                    ReturnJson regj = (ReturnJson)msg.obj;
                    if (tu.checkCode(ClientDetailActivity.this,regj)) {
                        adname.setText(cname);
                        adtel.setText(tel);
                        adbtn.setVisibility(View.VISIBLE);
                        Toast.makeText(ClientDetailActivity.this,"修改商户成功",Toast.LENGTH_SHORT).show();
                        // Only when opened with show "0" are counts kept. The first success for a
                        // serial without a client moves it from unregistered to registered, e.g.
                        // reg 5 and unreg 3 become 6 and 2, posted as {"6","2"}.
                        if (show.equals("0") && !registered) {
                            unreg--;
                            reg++;
                            EventBus.getDefault().post(new MessageEvent(new String[]{reg+"", unreg+""}));
                        }
                        registered = true;
                    }
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actdetail);
        initView();
        init();
    }
    private void initView(){
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.ad_swipe);
        adlayout = (RelativeLayout) findViewById(R.id.ad_layout);
        adbtn = (RelativeLayout) findViewById(R.id.ad_btn);
        adall = (TextView) findViewById(R.id.ad_all);
        adtel = (TextView) findViewById(R.id.ad_tel);
        adsn = (TextView) findViewById(R.id.ad_sn);
        adday = (TextView) findViewById(R.id.ad_day);
        adname = (TextView) findViewById(R.id.ad_name);
        adtime = (TextView) findViewById(R.id.ad_time);
        adpartner = (TextView) findViewById(R.id.ad_partner);
        adbtn.setOnClickListener(this);
        findViewById(R.id.ad_back).setOnClickListener(this);
        findViewById(R.id.ad_edit).setOnClickListener(this);
    }
    private void init(){
        // The status bar height is looked up by resource name. When found, it becomes the header's
        // top padding; when the id is 0, no padding is added.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            adlayout.setPadding(0, getResources().getDimensionPixelSize(resourceId), 0, 0);
        }
        data = new HashMap<>();
        intent = getIntent();
        // For example, "sn: 123" becomes "123", which is what the requests send.
        possn = intent.getStringExtra("possn").replace("sn: ","");
        show= intent.getStringExtra("show");
        if (show.equals("0")){
            reg= intent.getIntExtra("reg",0);
            unreg= intent.getIntExtra("unreg",0);
        }
        adsn.setText("SN:"+possn);
        swipeRefreshLayout.setColorSchemeColors(Color.GREEN,Color.YELLOW,Color.RED);
        // Pull-to-refresh goes through requestData rather than calling query directly.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestData();
            }
        });
        // First load of the details.
        query();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ad_btn:
                // ACTION_DIAL opens the dialer with the shown client phone filled in; it does not
                // place the call.
                intent = new Intent(Intent.ACTION_DIAL);
                // This local data shadows the request map of the same name.
                Uri data = Uri.parse("tel:" + adtel.getText());
                intent.setData(data);
                startActivity(intent);
                break;
            case R.id.ad_edit:
                showPassDialog(possn);
                break;
            case R.id.ad_back:
                finish();
                break;
        }
    }
    //注册商户
    private void showPassDialog(final String sn) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.item_register, null);
        builder.setView(view);
        dialog = builder.show();
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_corner_bg);
        // The fixed size of 300 by 210 dp is converted to pixels for the window.
        dialog.getWindow().setLayout(tu.dp2px(this, 300), tu.dp2px(this, 210));
        final EditText nameEdit = (EditText) view.findViewById(R.id.reg_edit_name);
        final EditText telEdit = (EditText) view.findViewById(R.id.reg_edit_tel);
        TextView cancel = (TextView) view.findViewById(R.id.reg_cancel);
        TextView submit = (TextView) view.findViewById(R.id.reg_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryclient(sn,telEdit.getText().toString(),nameEdit.getText().toString());
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nameEdit.setText("");
                telEdit.setText("");
            }
        });
    }
    private void requestData() {
        // Waits 100 ms, then issues a new query. It stops the spinner right away, without waiting
        // for the reply.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                query();
                swipeRefreshLayout.setRefreshing(false);
            }
        }, 100);
    }
    /**
     * tel and cname are stored before sending, so case 3 shows exactly what was submitted. The map
     * is cleared and filled with id and token from sp, then the serial, mobile and client name;
     * reply code 3.
     */
    private void queryclient(String sn,String tel,String cname){
        dialogs= tu.ProgressDialog(this);
        this.tel=tel;
        this.cname=cname;
        data.clear();
        data.put("id",sp.getString("id",""));
        data.put("token",sp.getString("token",""));
        data.put("possn",sn);
        data.put("mobile",tel);
        data.put("client",cname);
        tu.interquery("v2/act/client",data,handler,3);
    }
    /**
     * Sends id, token and the serial to the detail endpoint; reply code 2.
     */
    private void query() {
        data.put("id",userid);
        data.put("token",token);
        data.put("possn",possn);
        tu.interquery("v2/act/detail",data,handler,2);
    }
}
