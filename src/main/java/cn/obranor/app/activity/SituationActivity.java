/*
 * Shows four performance totals for the user and links to detailed performance lists. init sends
 * the user id and token on creation with reply code 2. The handler writes the today, month,
 * lastmonth and allnum values of the reply into the four text views. The two buttons open
 * PerformanceActivity with the same extras except type.
 */
package cn.obranor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.obranor.app.CheckActivity;
import cn.obranor.app.R;
import cn.obranor.app.model.ReturnJson;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 功能 ：团队业绩.
 */
public class SituationActivity extends CheckActivity implements View.OnClickListener {
    private TextView s_taday;       //今日
    private TextView s_month;       //本月业绩
    private TextView s_last;        //上月业绩
    private TextView s_all;         //总业绩

    private Intent intent;

    /**
     * what 0 shows a generic error toast and what 2 carries the ReturnJson to display; a reply
     * that tu.checkCode rejects leaves the previous text in place.
     */
    private Handler handler = new Handler((Handler.Callback) new WeakReference(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what){
                case 0:
                    Toast.makeText(SituationActivity.this, R.string.app_error, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    ReturnJson sijson = (ReturnJson)message.obj;
                    if (tu.checkCode(SituationActivity.this, sijson)){
                        s_taday.setText(sijson.getReturndata().get("today").toString());                //今日
                        s_month.setText(sijson.getReturndata().get("month").toString());                //本月业绩
                        s_last.setText(sijson.getReturndata().get("lastmonth").toString());             //上月业绩
                        s_all.setText(sijson.getReturndata().get("allnum").toString());                 //总业绩
                    }
                    break;
            }
            return false;
        }
    }).get());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_situation);
        initView();
        init();
    }

    private void initView() {
        s_taday = (TextView) findViewById(R.id.situation_today);
        s_month = (TextView) findViewById(R.id.situation_month);
        s_last = (TextView) findViewById(R.id.situation_last);
        s_all = (TextView) findViewById(R.id.situation_all);
        findViewById(R.id.situation_my).setOnClickListener(this);
        findViewById(R.id.situation_team).setOnClickListener(this);
    }

    private void init() {
        // data is not declared in this class, so this assigns the inherited field; it must exist
        // before query fills it.
        data = new HashMap<>();
        query();
    }

    /**
     * The map is cleared before each request, so only the id and token keys are sent to
     * partner/allpos.
     */
    private void query() {
        data.clear();
        data.put("id", userid);
        data.put("token", token);
        tu.interquery("partner/allpos", data, handler, 2);
    }

    @Override
    public void onClick(View view) {
        // The intent is built before the switch so the shared header, fun and back extras apply to
        // both buttons. situation_my sends type 1 and situation_team sends type 0, and these two
        // are the only views registered with this listener.
        intent = new Intent(this, PerformanceActivity.class);
        switch (view.getId()){
            case R.id.situation_my:
                intent.putExtra("type", "1");
                break;
            case R.id.situation_team:
                intent.putExtra("type", "0");
                break;
        }
        intent.putExtra("header", "伙伴业绩");
        intent.putExtra("fun", "");
        intent.putExtra("back", "situation");
        startActivity(intent);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending replies are discarded so the handler does not write into the views of a finished
        // activity.
        handler.removeCallbacksAndMessages(null);
    }
}
