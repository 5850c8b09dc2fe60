/*
 * Shows a team's monthly figures: last month's income and volume, this month's volume and,
 * depending on the tab, totals for the current month or for a month picked from a dialog.
 * querymonth posts the month in yyyy-MM form to the team endpoint, and the reply arrives in
 * handler as message code 2. The show flag, set by the tab clicks, decides at reply time which
 * labels are written and whether the per-month income field is filled. Pull to refresh only stops
 * the spinner and does not reload anything.
 */
package cn.obranor.app.activity.Income;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.obranor.app.CheckActivity;
import cn.obranor.app.R;
import cn.obranor.app.datepicker.DatePickCenterDialog;
import cn.obranor.app.datepicker.OnSureLisener;
import cn.obranor.app.datepicker.bean.DateType;
import cn.obranor.app.model.ReturnJson;
import cn.obranor.app.model.TeamMonth;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class TeamActivity extends CheckActivity implements View.OnClickListener {

    //顶部布局
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView teammontht,teamselect;
    private TextView teamlastincome,teamthisvolume,teamlastvolume;
    private TextView teamtime,teamtxt1,teamtxt2,teamtxt3,teamallincome,teamallvolume,teamdayincome;
    private View teamltwo;
    private float original;
    private int sreenWidth;
    private LinearLayout teamlayout;
    //弹出时间选择器
    private DatePickCenterDialog dialog;

    //日期格式
    private SimpleDateFormat monthsdf,txtsdf;

    /**
     * True while the current-month tab is active and false after the picker tab is clicked; it is
     * read when a reply arrives, not when the request is sent.
     */
    private Boolean show;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_income_team);
        initView();
        init();
    }

    private void initView() {
        swipeRefreshLayout=findViewById(R.id.team_swipe);
        teammontht=findViewById(R.id.team_month);
        teamselect=findViewById(R.id.team_select);
        teamlastincome=findViewById(R.id.team_last_income);
        teamthisvolume=findViewById(R.id.team_this_volume);
        teamlastvolume=findViewById(R.id.team_last_volume);
        teamtime=findViewById(R.id.team_time);
        teamtxt1=findViewById(R.id.team_txt1);
        teamtxt2=findViewById(R.id.team_txt2);
        teamtxt3=findViewById(R.id.team_txt3);
        teamallincome=findViewById(R.id.team_all_income);
        teamallvolume=findViewById(R.id.team_all_volume);
        teamltwo=findViewById(R.id.team_ltwo);
        teamdayincome=findViewById(R.id.team_day_income);
        teamlayout=findViewById(R.id.team_layout);
    }

    /**
     * Sets up the shared request map, the date formats and the month-only picker, then loads the
     * current month on the current-month tab.
     */
    private void init() {
        show=true;
        data=new HashMap<>();
        monthsdf=new SimpleDateFormat("yyyy-MM");
        txtsdf=new SimpleDateFormat("yyyy年MM月");
        teammontht.setOnClickListener(this);
        teamselect.setOnClickListener(this);
        sreenWidth=tu.getScreenWidth(this);
        dialog=new DatePickCenterDialog(this);
        //弹出框日期范围
        dialog.setYearLimt(5);
        dialog.setType(DateType.TYPE_YM);
        dialog.setOnChangeLisener(null);
        swipeRefreshLayout.setColorSchemeColors(Color.GREEN,Color.YELLOW,Color.RED);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestData();
            }
        });
        querymonth(monthsdf.format(new Date()));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.team_month:
                teamlayout.setVisibility(View.VISIBLE);
                // Hides the picked-month label and moves the underline back to 0 before reloading
                // the current month.
                teamtime.setVisibility(View.GONE);
                show=true;
                teamlayout.setVisibility(View.VISIBLE);
                tu.viewanimation(teamltwo,original,0);
                original=0;
                teammontht.setTextColor(getResources().getColor(R.color.maincolor));
                teamselect.setTextColor(getResources().getColor(R.color.c222222));
                querymonth(monthsdf.format(new Date()));
                break;
            case R.id.team_select:
                show=false;
                teamlayout.setVisibility(View.GONE);
                // The underline moves to one third of the screen width, and original keeps that
                // offset as the next animation's start.
                tu.viewanimation(teamltwo,original,sreenWidth*1f/3);
                original=sreenWidth*1f/3;
                teammontht.setTextColor(getResources().getColor(R.color.c222222));
                teamselect.setTextColor(getResources().getColor(R.color.maincolor));
                dialog.show();
                dialog.setDateSelect("month");
                // Nothing is queried until a month is confirmed; teamtime then holds the label
                // that the reply handler compares with the current month.
                dialog.setOnSureLisener(new OnSureLisener() {
                    @Override
                    public void onSure(Date date, String s) {
                        teamtime.setVisibility(View.VISIBLE);
                        teamtime.setText(txtsdf.format(date));
                        querymonth(monthsdf.format(date));
                    }
                });
                break;
        }
    }

    /**
     * Only stops the refresh spinner after 100 ms; the figures on screen are not requested again.
     */
    private void requestData(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        },100);
    }

    /**
     * data is one shared map, cleared before each request; the reply comes back under message code
     * 2.
     */
    private void querymonth(String month){
        data.clear();
        data.put("id",userid);
        data.put("token",token);
        data.put("date",month);
        tu.interquery("bill/team",data,handler,2);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending messages and delayed runnables queued on handler so they do not run after
        // the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Handles code 0 with an error toast and code 2 with the parsed TeamMonth; aryList must hold
     * at least one entry, since its first element supplies the monthly figures.
     */
    private Handler handler=new Handler(new WeakReference<>(new Handler.Callback() {
        @SuppressLint("SetTextI18n")
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what){
                case 0:
                    Toast.makeText(TeamActivity.this, R.string.app_error,Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    ReturnJson returnJson=(ReturnJson) msg.obj;
                    if(tu.checkCode(TeamActivity.this,returnJson)){
                        TeamMonth monthinfo=tu.fromJson(returnJson.getReturndata().toString(), TeamMonth.class);
                        //上月利润，上月团队交易量，本月团队交易量
                        teamlastincome.setText(tu.moneyformat(Float.valueOf(monthinfo.getAryList().get(0).getLastmonthincome())));
                        teamlastvolume.setText(tu.moneyformat(Float.valueOf(monthinfo.getAryList().get(0).getLastmonthvolume())));
                        teamthisvolume.setText(tu.moneyformat(Float.valueOf(monthinfo.getAryList().get(0).getMonthvolume())));
                        // On the current-month tab teamdayincome keeps whatever it showed before.
                        if(show){
                            teamtxt1.setText("本月津贴(元)");
                            teamtxt3.setText("本月交易量（元）");
                            teamallincome.setText(tu.moneyformat(Float.valueOf(monthinfo.getIncome())));
                            teamallvolume.setText(tu.moneyformat(Float.valueOf(monthinfo.getVolume())));
                        }else{
                            teamtxt1.setText("当月津贴(元)");
                            teamtxt3.setText("当月交易量（元）");
                            // teamtime was set with txtsdf, so formatting today the same way tells
                            // whether the picked month is the current one; in that case a dash
                            // replaces the monthly income.
                            if(teamtime.getText().toString().equals(txtsdf.format(new Date()))){
                                teamdayincome.setText("——");
                            }else{
                                teamdayincome.setText(tu.moneyformat(Float.valueOf(monthinfo.getAryList().get(0).getMonthincome())));
                            }
                            teamallincome.setText(tu.moneyformat(Float.valueOf(monthinfo.getIncome())));
                            teamallvolume.setText(tu.moneyformat(Float.valueOf(monthinfo.getVolume())));
                        }
                    }
                    break;
            }
            // Returning false lets the Handler go on to its own handleMessage as well.
            return false;
        }
    }).get());
}
