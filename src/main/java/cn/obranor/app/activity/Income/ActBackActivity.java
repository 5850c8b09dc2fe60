/*
 * Shows a paged list of cashback records, with day, month and picked-date totals above it. A tab
 * tap or a date-picker confirmation empties the list and calls query, which fills the shared
 * request map with page, page size, id, token and date and hands it, with the path "bill/actback",
 * the handler and a code of 3 (day) or 4 (month), to tu.interquery. The handler parses the reply,
 * updates the totals, appends rows to act and calls initData. initData rebuilds the adapter, picks
 * the footer, restores the scroll position and wires pull-to-refresh and push-to-load-more;
 * load-more comes back through handler codes 1 and 2. The page counter is shared by all these
 * paths and is stepped back when a request fails or returns no rows.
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
import cn.obranor.app.model.ActBackDay;
import cn.obranor.app.model.ActBackMonth;
import cn.obranor.app.model.ReturnJson;

import com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActBackActivity extends CheckActivity implements View.OnClickListener {
    /**
     * Screen width from tu, used to place the tab indicator line at thirds of the screen.
     */
    private int sreenWidth;
    private int pagesize;
    private SuperSwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager lmanager;
    /**
     * Index of the last visible row, saved by the scroll listener; reset to 0 on pull-to-refresh
     * and checked by initData when page has dropped to 0.
     */
    private int lastItemPosition;
    /**
     * First fully visible row, saved on each scroll-state change; initData scrolls back to it
     * after a page with rows, because it installs a new adapter each time.
     */
    private int locationItemPosition;
    /**
     * Page of the last request, starting at 1. It is raised before load-more and lowered on an
     * error or an empty page, so it ends on the last page that had rows, or 0 if the first page
     * was empty.
     */
    private int page;
    private TextView actday, actsel, actmonth, acttime, lastincome, thisincome, allincome, acttxt1, acttxt2, actthisincome;
    private View actline1, moreView, endView;
    /**
     * Current x offset of the indicator line; the next animation starts from here.
     */
    private float original;
    private DatePickCenterDialog dialog;
    private SimpleDateFormat daysdf;
    private SimpleDateFormat monthsdf;
    private SimpleDateFormat daytxt;
    private SimpleDateFormat monthtxt;
    /**
     * Date of the current query, "yyyy-MM-dd" for day or "yyyy-MM" for month; load-more reuses it.
     */
    private String time;


    private NoDataLayout nodata;
    private RecyclerAdapter recyclerAdapter;
    /**
     * Every row loaded so far across pages; each map carries the keys back, nam, date and sn that
     * bindConvert reads.
     */
    private List<Map<String, Object>> act;
    private LinearLayout actlayout;
    /**
     * Kept so initData can remove the previous listener before adding a new one.
     */
    private RecyclerView.OnScrollListener scrollListener;

    /**
     * Codes: 0 failed request, 1 and 2 load the next day or month page, 3 and 4 handle a day or
     * month reply.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(ActBackActivity.this, R.string.app_error, Toast.LENGTH_SHORT).show();
                    if (dialogs != null) {
                        dialogs.dismiss();
                    }
                    // Undoes the step taken before the failed request, so the next load-more asks
                    // for the same page again.
                    page--;
                    break;
                case 1:
                    // Steps to the next page before asking for it; if the reply has no rows,
                    // initData steps back.
                    page++;
                    try {
                        // The sleep blocks the handler's thread for 100 ms before the request goes
                        // out.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // false means no progress dialog; the footer view shows loading instead.
                    query(page, time, 3, false);
                    break;
                case 2:
                    page++;
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    query(page, time, 4, false);
                    break;
                case 3:
                    ReturnJson result = (ReturnJson) msg.obj;
                    // dialogs is assigned only when query runs with d true, so after a load-more
                    // this dismisses the dialog from the last such query.
                    dialogs.dismiss();
                    if (tu.checkCode(ActBackActivity.this, result)) {
                        // The totals arrive as strings parsed with Float.valueOf; a non-numeric
                        // value throws NumberFormatException here.
                        ActBackDay day = tu.fromJson(result.getReturndata().toString(), ActBackDay.class);
                        lastincome.setText(tu.moneyformat(Float.valueOf(day.getLastdayincome())));
                        thisincome.setText(tu.moneyformat(Float.valueOf(day.getDayincome())));
                        allincome.setText(tu.moneyformat(Float.valueOf(day.getIncome())));
                        // The same day figure also goes to actthisincome, which replaces allincome
                        // in the picked-date view.
                        actthisincome.setText(tu.moneyformat(Float.valueOf(day.getDayincome())));
                        // Rows are appended, not replaced, so pages build up; tab taps and
                        // pull-to-refresh clear act first.
                        for (int i = 0; i < day.getAryList().size(); i++) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("back", tu.moneyformat(day.getAryList().get(i).getCashback()));
                            map.put("nam", day.getAryList().get(i).getName());
                            map.put("date", day.getAryList().get(i).getAdd_time());
                            map.put("sn", "SN：" + day.getAryList().get(i).getPos_sn());
                            act.add(map);
                        }
                        // Passes the size of this page only, so initData can tell an empty page
                        // apart from an empty list.
                        initData(act, day.getAryList().size(), time, "day");
                    }
                    break;
                case 4:
                    ReturnJson result1 = (ReturnJson) msg.obj;
                    dialogs.dismiss();
                    if (tu.checkCode(ActBackActivity.this, result1)) {
                        // Same steps as case 3, reading the monthly fields.
                        ActBackMonth month = tu.fromJson(result1.getReturndata().toString(), ActBackMonth.class);
                        lastincome.setText(tu.moneyformat(Float.valueOf(month.getLastmonthincome())));
                        thisincome.setText(tu.moneyformat(Float.valueOf(month.getMonthincome())));
                        allincome.setText(tu.moneyformat(Float.valueOf(month.getIncome())));
                        actthisincome.setText(tu.moneyformat(Float.valueOf(month.getMonthincome())));
                        for (int i = 0; i < month.getAryList().size(); i++) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("back", tu.moneyformat(month.getAryList().get(i).getCashback()));
                            map.put("nam", month.getAryList().get(i).getName());
                            map.put("date", month.getAryList().get(i).getAdd_time());
                            map.put("sn", "SN：" + month.getAryList().get(i).getPos_sn());
                            act.add(map);
                        }
                        initData(act, month.getAryList().size(), time, "month");
                    }
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well, which does nothing
            // for a plain Handler.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_income_actback);
        // Views must be bound before init, because the reply to init's first query writes into
        // them.
        initView();
        init();
    }

    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.act_recycler);
        swipeRefreshLayout = (SuperSwipeRefreshLayout) findViewById(R.id.act_refresh);
        // Both footers are inflated once and swapped by initData.
        moreView = getLayoutInflater().inflate(R.layout.item_load, null);
        endView = getLayoutInflater().inflate(R.layout.item_end, null);
        actday = (TextView) findViewById(R.id.act_day);
        acttime = (TextView) findViewById(R.id.act_time);
        actmonth = (TextView) findViewById(R.id.act_month);
        actsel = (TextView) findViewById(R.id.act_select);
        lastincome = (TextView) findViewById(R.id.act_last_income);
        thisincome = (TextView) findViewById(R.id.act_income);
        allincome = (TextView) findViewById(R.id.act_all_volume);
        actthisincome = (TextView) findViewById(R.id.act_this_income);
        acttxt1 = (TextView) findViewById(R.id.act_txt1);
        acttxt2 = (TextView) findViewById(R.id.act_txt2);
        actline1 = findViewById(R.id.act_lone);
        nodata = (NoDataLayout) findViewById(R.id.no_data);
        actday.setOnClickListener(this);
        actmonth.setOnClickListener(this);
        actsel.setOnClickListener(this);
        actlayout = (LinearLayout) findViewById(R.id.act_layout);
    }

    private void init() {
        lmanager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(lmanager);
        act = new ArrayList<Map<String, Object>>();
        // Request map reused by every query and cleared each time.
        data = new HashMap<String, Object>();
        sreenWidth = tu.getScreenWidth(ActBackActivity.this);
        pagesize = 10;
        page = 1;
        daysdf = new SimpleDateFormat("yyyy-MM-dd");
        monthsdf = new SimpleDateFormat("yyyy-MM");
        daytxt = new SimpleDateFormat("yyyy年MM月dd日");
        monthtxt = new SimpleDateFormat("yyyy年MM月");
        // Opens on today's day view, matching the first query with code 3 and a progress dialog.
        time = daysdf.format(new Date());
        dialog = new DatePickCenterDialog(this);
        dialog.setYearLimt(5);
        dialog.setType(DateType.TYPE_YMD);
        dialog.setOnChangeLisener(null);
        query(1, time, 3, true);
    }

    @Override
    public void onClick(View v) {
        // Each tab starts from an empty list and page 1; the notify clears the old rows before the
        // new reply arrives.
        act.clear();
        if (recyclerAdapter != null) {
            recyclerAdapter.notifyDataSetChanged();
        }
        page = 1;
        // Default totals layout; only the select tab swaps these two.
        allincome.setVisibility(View.VISIBLE);
        actthisincome.setVisibility(View.GONE);
        switch (v.getId()) {
            case R.id.act_day:
                actday.setTextColor(getResources().getColor(
                        R.color.maincolor));
                actmonth.setTextColor(getResources().getColor(
                        R.color.c222222));
                actsel.setTextColor(getResources().getColor(
                        R.color.c222222));
                // Slides the line from its current offset to the tab's third: on a 1080-wide
                // screen, day 0, month 360, select 720.
                tu.viewanimation(actline1, original, 0.0F);
                original = 0.0F;
                actlayout.setVisibility(View.VISIBLE);
                time = daysdf.format(new Date());
                acttime.setText("累计返现");
                acttxt1.setText("昨日返现");
                acttxt2.setText("今日返现");
                query(page, time, 3, true);
                break;
            case R.id.act_month:
                actday.setTextColor(getResources().getColor(
                        R.color.c222222));
                actmonth.setTextColor(getResources().getColor(
                        R.color.maincolor));
                actsel.setTextColor(getResources().getColor(
                        R.color.c222222));
                tu.viewanimation(actline1, original,
                        sreenWidth * 1.0F / 3.0F);
                original = sreenWidth * 1.0F / 3.0F;
                actlayout.setVisibility(View.VISIBLE);
                time = monthsdf.format(new Date());
                acttime.setText("累计返现");
                acttxt1.setText("上月返现");
                acttxt2.setText("本月返现");
                query(page, time, 4, true);
                break;
            case R.id.act_select:
                actday.setTextColor(getResources().getColor(
                        R.color.c222222));
                actmonth.setTextColor(getResources().getColor(
                        R.color.c222222));
                actsel.setTextColor(getResources().getColor(
                        R.color.maincolor));
                tu.viewanimation(actline1, original,
                        sreenWidth * 2.0F / 3.0F);
                original = sreenWidth * 2.0F / 3.0F;
                // No request is made here; the list stays empty until onSure runs.
                actlayout.setVisibility(View.GONE);
                dialog.show();
                allincome.setVisibility(View.GONE);
                actthisincome.setVisibility(View.VISIBLE);
                // A type of "day" gives a day request; any other value gives a month request.
                dialog.setOnSureLisener(new OnSureLisener() {
                    @Override
                    public void onSure(Date date, String type) {
                        if (type.equals("day")) {
                            acttime.setText(daytxt.format(date) + "返现");
                            // Updating time makes load-more and refresh use the picked date.
                            time = daysdf.format(date);
                            query(page, time, 3, true);
                        } else {
                            acttime.setText(monthtxt.format(date) + "返现");
                            time = monthsdf.format(date);
                            query(page, time, 4, true);
                        }

                    }
                });
                break;
        }

    }

    /**
     * i is the handler code that receives the reply (3 day, 4 month); d decides whether a progress
     * dialog is opened.
     */
    private void query(int page, String date, int i, Boolean d) {
        if (d) {
            this.dialogs = tu.ProgressDialog(this);
        }
        // Cleared so no key from the previous call is carried over.
        data.clear();
        data.put("page", page);
        data.put("pagesize", pagesize);
        data.put("id", userid);
        data.put("token", token);
        data.put("date", date);
        tu.interquery("bill/actback", data, handler, i);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued messages so late replies or load-more triggers do not reach this activity's
        // views after it is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    private void initData(final List<Map<String, Object>> data, int size,
                          final String date, final String types) {
        // A new adapter over the whole list is built on every reply, which resets the scroll; the
        // code below restores it.
        recyclerAdapter = new RecyclerAdapter(
                this.recyclerView, data);
        // data is the whole list, so the empty view shows only when no page has rows.
        if (data.size() == 0) {
            nodata.setVisibility(View.VISIBLE);
        } else {
            nodata.setVisibility(View.GONE);
        }
        recyclerView.setAdapter(recyclerAdapter);
        // An empty page means the end was reached: page steps back (page 3 empty gives 2) and the
        // end footer shows; the next load-more asks for page 3 again.
        if (size == 0) {
            page--;
            swipeRefreshLayout.setFooterView(endView);
        } else {
            swipeRefreshLayout.setFooterView(moreView);
        }
        // initData runs after every reply; removing the old listener keeps only one attached.
        if (scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
                    lastItemPosition = linearManager.findLastVisibleItemPosition();
                    locationItemPosition = linearManager.findFirstCompletelyVisibleItemPosition();
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        // Page with rows: back to the first fully visible row. First page empty after an earlier
        // scroll: last row. Later page empty: last row. With 10 rows loaded and page 2 empty, page
        // drops to 1 and the third branch scrolls to index 9.
        if (page > 0 && size >= 1) {
            recyclerView.scrollToPosition(locationItemPosition);
        } else if (page == 0 && lastItemPosition > 0) {
            recyclerView.scrollToPosition(data.size() - 1);
        } else if (page > 0 && size == 0) {
            recyclerView.scrollToPosition(data.size() - 1);
        }
        // 刷新
        swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                // A new Handler delays the reset by 100 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lastItemPosition = 0;
                        swipeRefreshLayout.setRefreshing(false);// 刷新完毕
                        // data here is the list parameter, the same list as act, not the request
                        // map field of the same name.
                        data.clear();
                        recyclerAdapter.notifyDataSetChanged();
                        ActBackActivity.this.page = 1;
                        // types and date come from this initData call, so refresh repeats the day
                        // or month query for the date of the last reply.
                        if (types.equals("day")) {
                            query(page, date, 3, false);
                        } else {
                            query(page, date, 4, false);
                        }
                    }
                }, 100);
            }

            @Override
            public void onPullDistance(int distance) {
            }

            @Override
            public void onPullEnable(boolean enable) {

            }

        });
        swipeRefreshLayout
                .setOnPushLoadMoreListener(new SuperSwipeRefreshLayout.OnPushLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        // After 100 ms the footer closes and code 1 or 2 goes to handler, which
                        // raises page and queries with the field time.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                swipeRefreshLayout.setLoadMore(false);// 加载更多完毕
                                if (types.equals("day")) {
                                    handler.sendEmptyMessage(1);
                                } else {
                                    handler.sendEmptyMessage(2);
                                }
                            }
                        }, 100);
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
     * Binds each row map to item_actback; a map without one of the keys nam, back, date or sn
     * makes toString throw on null.
     */
    class RecyclerAdapter extends BaseRecyclerAdapter<String> {
        public RecyclerAdapter(RecyclerView recyclerView,
                               List<Map<String, Object>> list) {
            super(recyclerView, list, R.layout.item_actback);
        }

        @Override
        public void bindConvert(RecyclerViewHolder holder, int position,
                                Map<String, Object> map) {
            holder.setText(R.id.act_name,
                    map.get("nam").toString());
            // back has already been formatted by moneyformat; only the plus sign is added here.
            holder.setText(R.id.act_money, "+" + map.get("back").toString());
            holder.setText(R.id.act_date, map.get("date").toString());
            holder.setText(R.id.act_sn, map.get("sn").toString());
        }
    }
}
