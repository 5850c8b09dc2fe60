/*
 * Shows a paged list of referral income entries with summary totals, switchable between today, the
 * current month and a picked day or month. Each tab click or date pick resets the shared row list
 * pro and page to 1. Then query fills the shared request map and hands it to tu.interquery
 * together with the handler and a message code. Handler cases 3 (day) and 4 (month) parse the
 * ReturnJson in msg.obj, update the totals, append rows to pro and call initData, which rebuilds
 * the adapter and wires pull-to-refresh and load-more. Load-more goes back through handler cases 1
 * and 2, which bump page before querying again, while case 0 rolls page back.
 */
package cn.obranor.app.activity.Income;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.obranor.app.CheckActivity;
import cn.obranor.app.R;
import cn.obranor.app.adapter.BaseRecyclerAdapter;
import cn.obranor.app.adapter.RecyclerViewHolder;
import cn.obranor.app.datepicker.DatePickCenterDialog;
import cn.obranor.app.datepicker.OnSureLisener;
import cn.obranor.app.datepicker.bean.DateType;
import cn.obranor.app.layout.NoDataLayout;
import cn.obranor.app.model.PromoteDay;
import cn.obranor.app.model.PromoteMonth;
import cn.obranor.app.model.ReturnJson;

import com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class PromoteActivity extends CheckActivity implements View.OnClickListener {

    private RecyclerAdapter recyclerAdapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager lmanager;
    //下拉刷新
    private SuperSwipeRefreshLayout swipeRefreshLayout;
    /**
     * Rows shown by the adapter, one map per income entry with keys nam, inc (formatted amount)
     * and date; it accumulates across pages and is cleared on a tab change or refresh.
     */
    private List<java.util.Map<String, Object>> pro;
    private TextView proday, protime, promonth, prosel , lastincome, thisincome, allincome, prothisincome, protxt1, protxt2;
    private View proline1;
    private NoDataLayout nodata;
    private LinearLayout prolayout;
    /**
     * Current x position of the proline1 underline, used as the start of the next slide animation:
     * 0 for the day tab, a third or two thirds of the screen width for the others.
     */
    private float original;
    //日期选择器
    private DatePickCenterDialog dialog;
    /**
     * page is the last requested page, starting at 1; pagesize is fixed at 10 in init; sreenWidth
     * sizes the underline offsets.
     */
    private int page, pagesize, sreenWidth;
    /**
     * time holds the string sent as date: yyyy-MM-dd for day queries (what 3), yyyy-MM for month
     * queries (what 4).
     */
    private String url, time, type;
    //加载布局
    private View moreView, endView;
    //日期格式
    private SimpleDateFormat daysdf, monthsdf, daytxt, monthtxt;

    /**
     * Dispatches on msg.what: 0 is a failed request, 1 and 2 trigger load-more for day and month,
     * and 3 and 4 carry a ReturnJson in msg.obj for day and month results.
     */
    private Handler handler = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(PromoteActivity.this, R.string.app_error, Toast.LENGTH_SHORT).show();
                    if (dialogs != null) {
                        dialogs.dismiss();
                    }
                    // Undoes the increment done before a load-more request, so the next pull asks
                    // for the same page again; e.g. page 3 failing goes back to 2, and the next
                    // load-more requests 3 again.
                    page--;
                    break;
                case 1:
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Advances to the next page and requests it without a progress dialog; what 3
                    // keeps the reply on the day case, just as what 4 does for month below.
                    page++;
                    query(page, url, time, 3, false);
                    break;
                case 2:
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    page++;
                    query(page, url, time, 4, false);
                    break;
                case 3:
                    ReturnJson j1 = (ReturnJson) msg.obj;
                    dialogs.dismiss();
                    // When tu.checkCode returns false nothing below runs, so the list and the
                    // totals keep their previous values.
                    if (tu.checkCode(PromoteActivity.this, j1)) {
                        PromoteDay daytj = tu.fromJson(j1.getReturndata().toString(), PromoteDay.class);
                        // The summary amounts arrive as strings and go through Float.valueOf
                        // before formatting; the day amount fills both thisincome and
                        // prothisincome, because onClick shows only one of allincome and
                        // prothisincome at a time.
                        lastincome.setText(tu.moneyformat(Float.valueOf(daytj.getLastdayincome())));
                        thisincome.setText(tu.moneyformat(Float.valueOf(daytj.getDayincome())));
                        allincome.setText(tu.moneyformat(Float.valueOf(daytj.getIncome())));
                        prothisincome.setText(tu.moneyformat(Float.valueOf(daytj.getDayincome())));
                        // Rows are appended to pro rather than replacing it, so pages accumulate;
                        // the map keys must match the ones read in RecyclerAdapter.bindConvert.
                        for (int i = 0; i < daytj.getAryList().size(); i++) {
                            java.util.Map<String, Object> map = new HashMap<>();
                            map.put("inc", tu.moneyformat(daytj.getAryList().get(i).getIncome()));
                            map.put("nam", daytj.getAryList().get(i).getName());
                            map.put("date", daytj.getAryList().get(i).getAdd_time());
                            pro.add(map);
                        }
                        // Passes this reply's row count, not the list total, so initData can tell
                        // an empty page apart from an empty list.
                        initData(pro, daytj.getAryList().size(), url, time, "day");
                    }
                    break;
                case 4:
                    ReturnJson j2 = (ReturnJson) msg.obj;
                    dialogs.dismiss();
                    if (tu.checkCode(PromoteActivity.this, j2)) {
                        // Same flow as the day case, using the month fields of PromoteMonth and
                        // passing month so that refresh and load-more keep issuing month queries.
                        PromoteMonth monthtj = tu.fromJson(j2.getReturndata().toString(), PromoteMonth.class);
                        lastincome.setText(tu.moneyformat(Float.valueOf(monthtj.getLastmonthincome())));
                        thisincome.setText(tu.moneyformat(Float.valueOf(monthtj.getMonthincome())));
                        allincome.setText(tu.moneyformat(Float.valueOf(monthtj.getIncome())));
                        prothisincome.setText(tu.moneyformat(Float.valueOf(monthtj.getMonthincome())));
                        for (int i = 0; i < monthtj.getAryList().size(); i++) {
                            java.util.Map<String, Object> map = new HashMap<>();
                            map.put("inc", tu.moneyformat(monthtj.getAryList().get(i).getIncome()));
                            map.put("nam", monthtj.getAryList().get(i).getName());
                            map.put("date", monthtj.getAryList().get(i).getAdd_time());
                            pro.add(map);
                        }
                        initData(pro, monthtj.getAryList().size(), url, time, "month");
                    }
                    break;
            }
            return false;
        }
    }).get());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_income_promote);
        // initView must run before init, because init's first query and the reply handling use the
        // views found there.
        initView();
        init();
    }

    private void initView() {
        //列表
        recyclerView = (RecyclerView) findViewById(R.id.pro_recycler);
        //下拉刷新
        swipeRefreshLayout = (SuperSwipeRefreshLayout) findViewById(R.id.pro_refresh);
        // Footers for the swipe layout: moreView while pages keep returning rows, endView once a
        // page comes back empty.
        moreView = getLayoutInflater().inflate(R.layout.item_load, null);
        endView = getLayoutInflater().inflate(R.layout.item_end, null);

        proday = (TextView) findViewById(R.id.pro_day);
        protime = (TextView) findViewById(R.id.pro_time);
        promonth = (TextView) findViewById(R.id.pro_month);
        prosel = (TextView) findViewById(R.id.pro_select);
        lastincome = (TextView) findViewById(R.id.pro_last_income);
        thisincome = (TextView) findViewById(R.id.pro_income);
        allincome = (TextView) findViewById(R.id.pro_all_volume);
        prothisincome = (TextView) findViewById(R.id.pro_this_income);
        protxt1 = (TextView) findViewById(R.id.pro_txt1);
        protxt2 = (TextView) findViewById(R.id.pro_txt2);
        proline1 = (View) findViewById(R.id.pro_lone);
        nodata = (NoDataLayout) findViewById(R.id.no_data);

        prolayout = (LinearLayout) findViewById(R.id.pro_layout);
        proday.setOnClickListener(this);
        promonth.setOnClickListener(this);
        prosel.setOnClickListener(this);
    }

    /**
     * Sets up the list, date formats and date picker, then starts with today's day query on page 1
     * with a progress dialog; data is the request parameter map reused by every query.
     */
    private void init() {
        lmanager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(lmanager);
        pro = new ArrayList<>();
        data = new HashMap<>();
        sreenWidth = tu.getScreenWidth(this);
        url = "bill/recommend";
        pagesize = 10;
        daysdf = new SimpleDateFormat("yyyy-MM-dd");
        monthsdf = new SimpleDateFormat("yyyy-MM");
        // daytxt and monthtxt only build the header label after a date pick, while daysdf and
        // monthsdf build the date sent to the server.
        daytxt = new SimpleDateFormat("yyyy年MM月dd日");
        monthtxt = new SimpleDateFormat("yyyy年MM月");
        time = daysdf.format(new Date());
        dialog = new DatePickCenterDialog(this);
        dialog.setYearLimt(5);
        dialog.setType(DateType.TYPE_YMD);
        dialog.setOnChangeLisener(null);
        page = 1;
        query(1, url, time, 3, true);
    }

    /**
     * Every tab click clears the list and resets page to 1 before switching, so rows from
     * different dates never mix; allincome is shown again here, and only the select tab swaps it
     * for prothisincome.
     */
    @Override
    public void onClick(View v) {
        pro.clear();
        if (recyclerAdapter != null) {
            recyclerAdapter.notifyDataSetChanged();
        }
        allincome.setVisibility(View.VISIBLE);
        prothisincome.setVisibility(View.GONE);
        Boolean booleans = true;
        page = 1;
        switch (v.getId()) {
            case R.id.pro_day:
                proday.setTextColor(getResources().getColor(R.color.maincolor));
                promonth.setTextColor(getResources().getColor(R.color.c222222));
                prosel.setTextColor(getResources().getColor(R.color.c222222));
                // The underline slides from its last x to this tab's x, and original then records
                // the new position; the offsets are 0, width/3 and 2*width/3, e.g. 0, 360 and 720
                // on a 1080 px wide screen.
                tu.viewanimation(proline1, (float) original, 0);
                original = 0;
                prolayout.setVisibility(View.VISIBLE);
                time = daysdf.format(new Date());
                protime.setText("累计津贴(元)");
                protxt1.setText("昨日津贴(元)");
                protxt2.setText("今日津贴(元)");
                query(page, url, time, 3, booleans);
                break;
            case R.id.pro_month:
                proday.setTextColor(getResources().getColor(R.color.c222222));
                promonth.setTextColor(getResources().getColor(R.color.maincolor));
                prosel.setTextColor(getResources().getColor(R.color.c222222));
                tu.viewanimation(proline1, (float) original, (float) sreenWidth * 1 / 3);
                original = (float) sreenWidth * 1 / 3;
                prolayout.setVisibility(View.VISIBLE);
                time = monthsdf.format(new Date());
                protime.setText("累计津贴(元)");
                protxt1.setText("上月津贴(元)");
                protxt2.setText("本月津贴(元)");
                query(page, url, time, 4, booleans);
                break;
            case R.id.pro_select:
                proday.setTextColor(getResources().getColor(R.color.c222222));
                promonth.setTextColor(getResources().getColor(R.color.c222222));
                prosel.setTextColor(getResources().getColor(R.color.maincolor));
                tu.viewanimation(proline1, (float) original, (float) sreenWidth * 2 / 3);
                original = (float) sreenWidth * 2 / 3;
                prolayout.setVisibility(View.GONE);
                // The sure listener is replaced on every click of this tab; its dateType chooses
                // between a yyyy-MM-dd day query (what 3) and a yyyy-MM month query (what 4).
                dialog.show();
                allincome.setVisibility(View.GONE);
                prothisincome.setVisibility(View.VISIBLE);
                dialog.setOnSureLisener(new OnSureLisener() {
                    @Override
                    public void onSure(Date date,String dateType) {
                        // Any dateType other than day is treated as a month pick.
                        if (dateType.equals("day")) {
                            protime.setText(daytxt.format(date) + "津贴");
                            time = daysdf.format(date);
                            query(page, url, time, 3,true);
                        } else {
                            protime.setText(monthtxt.format(date) + "津贴");
                            time = monthsdf.format(date);
                            query(page, url, time, 4,true);
                        }
                    }
                });
                break;
        }
    }

    /**
     * Refills the shared data map, so each call overwrites the previous request's page, pagesize,
     * user id, token and date; what goes along with the handler, whose cases 3 and 4 expect day
     * and month replies.
     */
    private void query(int page, String url, String time, int what, Boolean showDialog) {
        // Only init, tab clicks and date picks ask for a dialog; refresh and load-more pass false.
        if (showDialog) {
            dialogs = tu.ProgressDialog(PromoteActivity.this);
        }
        data.clear();
        data.put("page", page);
        data.put("pagesize", pagesize);
        data.put("id", userid);
        data.put("token", token);
        data.put("date", time);
        tu.interquery(url, data, handler, what);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending messages so no reply or load-more message reaches the handler after the
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Rebuilds the adapter over the whole accumulated list on every reply, so each page load
     * rebinds all rows; the data parameter here is the row list, shadowing the request map field
     * of the same name.
     */
    private void initData(List<java.util.Map<String, Object>> data, int size, String url, String dateTime, String dateType) {
        recyclerAdapter = new RecyclerAdapter(recyclerView, data);
        //数据大小为0时显示数据为空面板
        if (data.size() == 0) {
            nodata.setVisibility(View.VISIBLE);
        } else {
            nodata.setVisibility(View.GONE);
        }
        recyclerView.setAdapter(recyclerAdapter);
        if (size == 0) {
            // 当无数据的时候让page-1,这样当数据为多一页时能够加载出数据
            page = page - 1;
            swipeRefreshLayout.setFooterView(endView);
        } else {
            swipeRefreshLayout.setFooterView(moreView);
        }
        if (page <= 1) {
            //第一页不滚动
        } else { // 例：当加载到第二页时，就滚动到第二页开头
            // Jumps near the start of the newly added page: page 2 with pagesize 10 scrolls to
            // position 12, page 3 to 22.
            recyclerView.scrollToPosition((page-1) * pagesize + 2);
        }
        if (page > 1 && size == 0) {// 加载最后一页没有数据时，滚动到这一页的最后一条
            // Runs after the decrement above, so this second scroll replaces the first; e.g. after
            // two full pages and an empty third, it goes to position 20.
            recyclerView.scrollToPosition(data.size());
        }
        // Listeners are registered again on every reply, and their closures capture this reply's
        // url, dateTime and dateType rather than reading the fields later.
        swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                new android.os.Handler().postDelayed(new Runnable() {
                    public void run() {
                        // 下拉刷新完成
                        swipeRefreshLayout.setRefreshing(false);
                        // Clears the row list passed in (pro), not the request map, then reloads
                        // page 1 with the captured date and type.
                        data.clear();
                        recyclerAdapter.notifyDataSetChanged();
                        page = 1;// 重置页面
                        if (dateType.equals("day")) {
                            query(page, url, dateTime, 3, false);
                        } else {
                            query(page, url, dateTime, 4, false);
                        }
                    }
                }, 100);// 延迟
            }

            @Override
            public void onPullDistance(int distance) {

            }

            @Override
            public void onPullEnable(boolean enable) {

            }
        });
        //上拉加载
        swipeRefreshLayout.setOnPushLoadMoreListener(new SuperSwipeRefreshLayout.OnPushLoadMoreListener() {
            @Override
            public void onLoadMore() {
                new android.os.Handler().postDelayed(new Runnable() {
                    public void run() {
                        // Load-more does not query here: it posts message 1 or 2, so the handler
                        // increments page and queries with the current time field.
                        swipeRefreshLayout.setLoadMore(false);
                        if (dateType.equals("day")) {
                            handler.sendEmptyMessage(1);
                        } else {
                            handler.sendEmptyMessage(2);
                        }
                    }
                }, 100);// 延迟
            }

            @Override
            public void onPushDistance(int distance) {

            }

            @Override
            public void onPushEnable(boolean enable) {

            }
        });
    }

    /**
     * Binds each row map to item_pro using the nam, inc and date keys filled by handler cases 3
     * and 4, and puts a leading plus sign on the amount.
     */
    class RecyclerAdapter extends BaseRecyclerAdapter<String> {

        public RecyclerAdapter(RecyclerView recyclerView, List<java.util.Map<String, Object>> data) {
            super(recyclerView, data, R.layout.item_pro);
        }

        @Override
        public void bindConvert(RecyclerViewHolder holder, int position, java.util.Map<String, Object> item) {
            holder.setText(R.id.pro_name, item.get("nam").toString());
            holder.setText(R.id.pro_money, "+" + item.get("inc").toString());
            holder.setText(R.id.pro_date, item.get("date").toString());
        }

    }
}
