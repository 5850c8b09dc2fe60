/*
 * Shows a personal income and trading-volume summary with three tabs: today, this month, and a
 * date picked from a dialog. A tab click or dialog choice sets the labels and indicator, then
 * calls queryday or querymonth. Both send the shared data map to "bill/personal" with a message
 * code. The handler matches that code (2 to 5) to fill the figures. Day requests send a yyyy-MM-dd
 * date and month requests a yyyy-MM date; the handler is the only place the numbers are written.
 */
package cn.obranor.app.activity.Income;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.obranor.app.CheckActivity;
import cn.obranor.app.R;
import cn.obranor.app.datepicker.DatePickCenterDialog;
import cn.obranor.app.datepicker.OnSureLisener;
import cn.obranor.app.datepicker.bean.DateType;
import cn.obranor.app.model.PersonalDay;
import cn.obranor.app.model.PersonalMonth;
import cn.obranor.app.model.ReturnJson;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class PersonalActivity extends CheckActivity implements View.OnClickListener {
    /**
     * pretxt1 to pretxt6 hold the captions, set per tab in onClick. The other pre* fields hold the
     * figures written by the handler, plus pretime, which shows the date picked in the dialog.
     */
    private TextView predayt, premontht, preselect, preallincome, preallvolume, predayincome, preyesincome, predayvolume,
            preyesvolume, pretime, pretxt1, pretxt2, pretxt3, pretxt4, pretxt5, pretxt6;
    /**
     * Last target offset given for the underline view prelone, so the next tab switch starts from
     * where it stopped: 0 for day, a third of the screen width for month, two thirds for select.
     */
    private float original;
    private SimpleDateFormat daysdf, monthsdf, daytxt, monthtxt;
    private int sreenWidth;
    private View prelone;
    private LinearLayout prelayout;
    private DatePickCenterDialog dialog;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Each case number matches the type argument passed to queryday or querymonth: 2 is the
     * current day, 3 the current month, 4 a picked day and 5 a picked month. Returning false lets
     * the message go on to Handler's own handleMessage.
     */
    private Handler handler = new Handler(new WeakReference<>(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:// 查询信息失败
                    Toast.makeText(PersonalActivity.this, R.string.app_error, Toast.LENGTH_SHORT).show();
                    break;
                case 2:// 查询天
                    ReturnJson json2 = (ReturnJson) msg.obj;
                    // Fields are filled only when checkCode accepts the response; otherwise the
                    // views keep their previous values.
                    if (tu.checkCode(PersonalActivity.this, json2)) {
                        PersonalDay bean = tu.fromJson(json2.getReturndata().toString(), PersonalDay.class);
                        preallincome.setText(tu.moneyformat(Float.valueOf(bean.getIncome())) + "");
                        preallvolume.setText(tu.moneyformat(Float.valueOf(bean.getVolume())) + "");
                        // The per-period figures come only from the first entry of aryList, so the
                        // response must carry at least one entry.
                        predayincome.setText(tu.moneyformat(Float.valueOf(bean.getAryList().get(0).getDayincome())) + "");
                        preyesincome.setText(tu.moneyformat(Float.valueOf(bean.getAryList().get(0).getLastdayincome())) + "");
                        predayvolume.setText(tu.moneyformat(Float.valueOf(bean.getAryList().get(0).getDayvolume())) + "");
                        preyesvolume.setText(tu.moneyformat(Float.valueOf(bean.getAryList().get(0).getLastdayvolume())));
                    }
                    break;
                case 3:// 查询月
                    ReturnJson json3 = (ReturnJson) msg.obj;
                    if (tu.checkCode(PersonalActivity.this, json3)) {
                        PersonalMonth bean2 = tu.fromJson(json3.getReturndata().toString(),
                                PersonalMonth.class);
                        preallincome.setText(tu.moneyformat(Float.valueOf(bean2.getIncome())));
                        preallvolume.setText(tu.moneyformat(Float.valueOf(bean2.getVolume())));
                        predayincome.setText(tu.moneyformat(Float.valueOf(bean2.getAryList().get(0).getMonthincome())));
                        preyesincome.setText(tu.moneyformat(Float.valueOf(bean2.getAryList().get(0).getLastmonthincome())));
                        predayvolume.setText(tu.moneyformat(Float.valueOf(bean2.getAryList().get(0).getMonthvolume())));
                        preyesvolume.setText(tu.moneyformat(Float.valueOf(bean2.getAryList().get(0).getLastmonthvolume())));
                    }
                    break;
                case 4:// 查询日
                    ReturnJson json4 = (ReturnJson) msg.obj;
                    if (tu.checkCode(PersonalActivity.this, json4)) {
                        // For a picked date, prelayout is hidden and the previous-period views
                        // preyesincome and preyesvolume are not written. They keep whatever an
                        // earlier tab put there.
                        prelayout.setVisibility(View.GONE);
                        PersonalDay bean4 = tu.fromJson(json4.getReturndata().toString(), PersonalDay.class);
                        predayincome.setText(tu.moneyformat(Float.valueOf(bean4.getAryList().get(0).getDayincome())));
                        predayvolume.setText(tu.moneyformat(Float.valueOf(bean4.getAryList().get(0).getDayvolume())));
                        preallincome.setText(tu.moneyformat(Float.valueOf(bean4.getIncome())));
                        preallvolume.setText(tu.moneyformat(Float.valueOf(bean4.getVolume())));
                    }
                    break;
                case 5:// 查询月
                    ReturnJson json5 = (ReturnJson) msg.obj;
                    if (tu.checkCode(PersonalActivity.this, json5)) {
                        // Same as case 4 but for a picked month, reading the month fields of
                        // PersonalMonth.
                        prelayout.setVisibility(View.GONE);
                        PersonalMonth bean5 = tu.fromJson(json5.getReturndata().toString(), PersonalMonth.class);
                        predayincome.setText(tu.moneyformat(Float.valueOf(bean5.getAryList().get(0).getMonthincome())));
                        predayvolume.setText(tu.moneyformat(Float.valueOf(bean5.getAryList().get(0).getMonthvolume())));
                        preallincome.setText(tu.moneyformat(Float.valueOf(bean5.getIncome())));
                        preallvolume.setText(tu.moneyformat(Float.valueOf(bean5.getVolume())));
                    }
                    break;
            }
            return false;
        }
    }).get());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because every findViewById depends on it.
        setContentView(R.layout.activity_income_personal);
        initView();
        // init runs after initView because it uses swipeRefreshLayout and starts the first day
        // query, whose response writes into the views bound there.
        init();
    }

    private void initView() {
        swipeRefreshLayout = findViewById(R.id.pre_swipe);
        predayt = (TextView) findViewById(R.id.pre_day);
        premontht = (TextView) findViewById(R.id.pre_month);
        preselect = (TextView) findViewById(R.id.pre_select);
        preallincome = (TextView) findViewById(R.id.pre_all_income);
        preallvolume = (TextView) findViewById(R.id.pre_all_volume);
        predayincome = (TextView) findViewById(R.id.pre_day_income);
        preyesincome = (TextView) findViewById(R.id.pre_yes_income);
        predayvolume = (TextView) findViewById(R.id.pre_day_volume);
        preyesvolume = (TextView) findViewById(R.id.pre_yes_volume);
        pretime = (TextView) findViewById(R.id.pre_time);
        pretxt1 = (TextView) findViewById(R.id.pre_txt1);
        pretxt2 = (TextView) findViewById(R.id.pre_txt2);
        pretxt3 = (TextView) findViewById(R.id.pre_txt3);
        pretxt4 = (TextView) findViewById(R.id.pre_txt4);
        pretxt5 = (TextView) findViewById(R.id.pre_txt5);
        pretxt6 = (TextView) findViewById(R.id.pre_txt6);
        prelayout = (LinearLayout) findViewById(R.id.pre_layout);
        prelone = (View) findViewById(R.id.pre_lone);
        premontht.setOnClickListener(this);
        predayt.setOnClickListener(this);
        preselect.setOnClickListener(this);
    }

    private void init() {
        data = new HashMap<>();
        // The first two formats build request dates; the last two only build the caption shown in
        // pretime.
        daysdf = new SimpleDateFormat("yyyy-MM-dd");
        monthsdf = new SimpleDateFormat("yyyy-MM");
        daytxt = new SimpleDateFormat("yyyy年MM月dd日");
        monthtxt = new SimpleDateFormat("yyyy年MM月");
        // Stored once and used by onClick to place the underline at thirds of the screen, for
        // example 0, 360 and 720 for a width of 1080.
        sreenWidth = tu.getScreenWidth(this);
        dialog = new DatePickCenterDialog(this);
        dialog.setYearLimt(5);// 显示5年
        dialog.setType(DateType.TYPE_YMD);// 显示类型
        // The dialog opens in year-month-day mode with a five-year range. Whether the user picked
        // a day or a month comes back as the type string in onSure.
        dialog.setOnChangeLisener(null);// 日期改变
        // 设置色彩
        swipeRefreshLayout.setColorSchemeColors(Color.GREEN, Color.YELLOW, Color.RED);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A pull-to-refresh only stops the spinner after a short delay. It sends no new
                // query.
                requestData();
            }
        });
        // Loads today's figures with code 2, matching the day tab shown at start.
        queryday(2, daysdf.format(new Date()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pre_day://日
                prelayout.setVisibility(View.VISIBLE);
                pretime.setVisibility(View.GONE);
                pretxt1.setText("今日收益(元)");
                pretxt2.setText("昨日收益(元)");
                pretxt3.setText("今日交易量(元)");
                pretxt4.setText("昨日交易量(元)");
                pretxt5.setText("累计收益(元)");
                pretxt6.setText("累计交易量(元)");
                predayt.setTextColor(getResources().getColor(R.color.maincolor));
                premontht.setTextColor(getResources().getColor(R.color.c222222));
                preselect.setTextColor(getResources().getColor(R.color.c222222));
                // Slides the underline from its last position to the day tab, then records that
                // position.
                tu.viewanimation(prelone, original, 0);
                original = 0;
                // Code 2 makes the handler fill all six figures, including yesterday's.
                queryday(2, daysdf.format(new Date()));
                break;
            case R.id.pre_month://月
                prelayout.setVisibility(View.VISIBLE);
                pretime.setVisibility(View.GONE);
                pretxt1.setText("本月收益(元)");
                pretxt2.setText("上月收益(元)");
                pretxt3.setText("本月交易量(元)");
                pretxt4.setText("上月交易量(元)");
                pretxt5.setText("累计收益(元)");
                pretxt6.setText("累计交易量(元)");
                predayt.setTextColor(getResources().getColor(R.color.c222222));
                premontht.setTextColor(getResources().getColor(R.color.maincolor));
                preselect.setTextColor(getResources().getColor(R.color.c222222));
                // Month tab target is one third of the screen width; for width 900 that is 300.
                tu.viewanimation(prelone, original, (float) (1.0 * sreenWidth / 3));
                original = (float) (1.0 * sreenWidth / 3);
                // Code 3 fills all six figures from the month fields of PersonalMonth.
                querymonth(3, monthsdf.format(new Date()));
                break;
            // Unlike the day and month tabs, this one leaves the captions and prelayout as they
            // are until a date is confirmed in the dialog.
            case R.id.pre_select://选择
                predayt.setTextColor(getResources().getColor(R.color.c222222));
                premontht.setTextColor(getResources().getColor(R.color.c222222));
                preselect.setTextColor(getResources().getColor(R.color.maincolor));
                tu.viewanimation(prelone, original, (float) (2.0 * sreenWidth / 3));
                original = (float) (2.0 * sreenWidth / 3);
                dialog.show();
                // A new listener replaces the previous one on every click. Only the latest onSure
                // runs when the user confirms.
                dialog.setOnSureLisener(new OnSureLisener() {
                    @Override
                    public void onSure(Date date, String type) {
                        pretime.setVisibility(View.VISIBLE);
                        // Any type other than "day" is treated as a month choice, so only the
                        // exact string "day" selects the day query.
                        if (type.equals("day")) {//日
                            pretxt1.setText("当日收益(元)");
                            pretxt3.setText("当日交易量(元)");
                            pretime.setText(daytxt.format(date));
                            // Code 4 makes the handler hide prelayout and fill only the
                            // current-period and cumulative figures.
                            queryday(4, daysdf.format(date));
                        } else {
                            pretxt1.setText("当月收益(元)");
                            pretxt3.setText("当月交易量(元)");
                            pretime.setText(monthtxt.format(date));//月
                            querymonth(5, monthsdf.format(date));
                        }
                    }
                });
                break;
        }

    }

    /**
     * 查询日
     */
    private void queryday(int type, String day) {
        // data is a shared field, so it is cleared first and refilled with id, token and the date
        // string for each request.
        data.clear();
        data.put("id", userid);
        data.put("token", token);
        data.put("date", day);
        tu.interquery("bill/personal", data, handler, type);
    }

    /**
     * 下拉
     */
    private void requestData() {
        // Waits 100 ms on a new main-thread Handler and then turns the refresh indicator off.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        }, 100);
    }


    /**
     * 查询月
     */
    private void querymonth(int type, String month) {
        // Same request as queryday except the date is a yyyy-MM month string; codes 3 and 5 route
        // the reply to the month cases.
        data.clear();
        data.put("id", userid);
        data.put("token", token);
        data.put("date", month);
        tu.interquery("bill/personal", data, handler, type);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears pending messages so that no response reaches handleMessage and writes to views
        // after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
