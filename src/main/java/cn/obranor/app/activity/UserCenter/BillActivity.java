/*
 * Shows the user's bill entries as a paged list, filtered by today, by this month, or by a type
 * and date range picked in a panel. query posts the current filter and page, and the reply comes
 * back to the handler as what 2. The handler turns each entry into a row map, appends it to bill,
 * and passes the whole list to initData. initData rebuilds the adapter, picks the footer, restores
 * the scroll position and re-registers the refresh and load-more listeners. Load-more returns to
 * the handler as what 1, which advances page. page, typeid, startTime, endTime and bill are shared
 * by all these paths.
 */
package cn.obranor.app.activity.UserCenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.obranor.app.CheckActivity;
import cn.obranor.app.R;
import cn.obranor.app.adapter.BaseRecyclerAdapter;
import cn.obranor.app.adapter.RecyclerViewHolder;
import cn.obranor.app.inter.OnViewClickListener;
import cn.obranor.app.layout.BillLayout;
import cn.obranor.app.layout.NoDataLayout;
import cn.obranor.app.model.Bill;
import cn.obranor.app.model.ReturnJson;

import com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillActivity extends CheckActivity implements View.OnClickListener {

    private SuperSwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private RecyclerAdapter recyclerAdapter;
    private BillLayout billLayout;
    /**
     * pagesize is set to 10 in init; lastItemPosition and locationItemPosition are refreshed each
     * time scrolling changes state, and they decide where initData scrolls after a reload.
     */
    private int pagesize, lastItemPosition, locationItemPosition;
    private View moreView, endView;
    private TextView billtxt, billday, billmonth, billselect;
    /**
     * Rows collected across pages, each a map with img, today, time, type and money keys that the
     * adapter reads; it is cleared on every tab click and on refresh.
     */
    private List<Map<String, Object>> bill;
    /**
     * The current filter, shared by query, refresh and load-more; endTime stays empty unless a
     * date range was picked.
     */
    private String startTime, endTime, typeid;
    private int page, sreenWidth;
    private LinearLayoutManager lmanager;
    private SimpleDateFormat daysdf, monthsdf;
    private NoDataLayout nodata;
    private View bill1;
    /**
     * Current x offset of the tab indicator, used as the start point of its next animation.
     */
    private float original;
    /**
     * Kept so that initData can remove the previous listener before adding a new one, which stops
     * listeners from piling up on every page.
     */
    private RecyclerView.OnScrollListener scrollListener;

    /**
     * what 0 is a failed request, what 1 triggers load-more, and what 2 carries a page of bills.
     */
    private Handler handler = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    dialogs.dismiss();
                    Toast.makeText(BillActivity.this, R.string.app_error, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    try {
                        // Sleeps 100 ms on the main thread before asking for the next page.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // page moves forward before the request is sent; initData steps it back if
                    // that page comes back empty.
                    page = page + 1;
                    query(page, typeid, startTime, endTime,false);
                    break;

                case 2:
                    ReturnJson r1 = (ReturnJson) msg.obj;
                    dialogs.dismiss();
                    if (tu.checkCode(BillActivity.this, r1)) {
                        Bill bll = tu.fromJson(r1.getReturndata().toString(), Bill.class);
                        for (int i = 0; i < bll.getAryList().size(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            // The icon is found by name, e.g. type 4 looks up mipmap "bill4";
                            // getIdentifier returns 0 when no such resource exists.
                            map.put("img", getResources().getIdentifier("bill" + bll.getAryList().get(i).getType(), "mipmap", getPackageName()));
                            map.put("today", bll.getAryList().get(i).getAddTime());
                            map.put("time", bll.getAryList().get(i).getTitle());
                            map.put("type", bll.getAryList().get(i).getTypename());
                            String strmoney = tu.moneyformat(bll.getAryList().get(i).getPrice());
                            // Type 4 rows are shown with a leading minus and every other type with
                            // a plus; the adapter then recolours the minus rows.
                            if (bll.getAryList().get(i).getType() == 4) {
                                map.put("money", "-" + strmoney);
                            } else {
                                map.put("money", "+" + strmoney);
                            }

                            bill.add(map);
                        }
                        // The whole collected list is passed along with this page's row count,
                        // which initData uses to detect that no more rows are left.
                        initData(bill, bll.getAryList().size());

                    }
                    break;
            }
            return false;
        }
    }).get());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_bill);
        initView();
        init();

    }

    private LayoutAnimationController animLayout() {
        Animation animation = AnimationUtils.loadAnimation(BillActivity.this,
                R.anim.slide_left_in);
        LayoutAnimationController lac = new LayoutAnimationController(
                animation);
        // Each child starts 0.4 of the animation's duration after the one before it, in layout
        // order.
        lac.setDelay(0.4f);
        lac.setOrder(LayoutAnimationController.ORDER_NORMAL);
        return lac;
    }

    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.bill_recycler);
        swipeRefreshLayout = (SuperSwipeRefreshLayout) findViewById(R.id.bill_refresh);
        nodata = (NoDataLayout) findViewById(R.id.no_data);
        moreView = getLayoutInflater().inflate(R.layout.item_load, null);
        endView = getLayoutInflater().inflate(R.layout.item_end, null);
        billtxt = (TextView) findViewById(R.id.bill_txt);
        bill1 = (View) findViewById(R.id.bill_lone);
        billday = (TextView) findViewById(R.id.bill_day);
        billmonth = (TextView) findViewById(R.id.bill_month);
        billselect = (TextView) findViewById(R.id.bill_select);
        billLayout = (BillLayout) findViewById(R.id.bill_layout);
        findViewById(R.id.bill_day).setOnClickListener(this);
        findViewById(R.id.bill_month).setOnClickListener(this);
        findViewById(R.id.bill_select).setOnClickListener(this);
    }

    private void init() {
        lmanager = new LinearLayoutManager(BillActivity.this);
        recyclerView.setLayoutManager(lmanager);
        bill = new ArrayList<Map<String, Object>>();
        data = new HashMap<>();
        sreenWidth = tu.getScreenWidth(BillActivity.this);
        pagesize = 10;
        daysdf=new SimpleDateFormat("yyyy-MM-dd");
        monthsdf=new SimpleDateFormat("yyyy-MM");
        typeid = "0";
        billtxt.setText(daysdf.format(new Date()));
        // Default filter: type "0", today's date as yyyy-MM-dd, no end date, and page 1 requested
        // with a progress dialog.
        startTime = daysdf.format(new Date());
        endTime = "";
        page = 1;
        query(1, typeid, startTime, endTime,true);

    }

    @Override
    public void onClick(View v) {
        // Every tab click resets paging and drops the rows; the custom tab only queries again once
        // a range has been chosen in billLayout.
        bill.clear();
        page = 1;
        switch (v.getId()) {
            case R.id.bill_day:
                billtxt.setText(daysdf.format(new Date()));
                startTime = daysdf.format(new Date());
                endTime = "";
                typeid = "0";
                query(page, "0", startTime, "",true);
                billday.setTextColor(getResources().getColor(R.color.maincolor));
                billmonth.setTextColor(getResources().getColor(R.color.c222222));
                billselect.setTextColor(getResources().getColor(R.color.c222222));
                // The indicator slides into one of three equal slots at 0, one third or two thirds
                // of the screen width, e.g. 0, 360 and 720 px on a 1080 px screen.
                tu.viewanimation(bill1, original, 0);
                original = 0;
                billLayout.setVisibility(View.GONE);
                break;
            case R.id.bill_month:
                billtxt.setText(monthsdf.format(new Date()));
                // The month tab sends the date as yyyy-MM rather than a full day.
                startTime = monthsdf.format(new Date());
                endTime = "";
                typeid = "0";
                query(page, "0", startTime,"",true);
                billday.setTextColor(getResources().getColor(R.color.c222222));
                billmonth.setTextColor(getResources().getColor(R.color.maincolor));
                billselect.setTextColor(getResources().getColor(R.color.c222222));
                tu.viewanimation(bill1, original, sreenWidth * 1.0f / 3);
                original = sreenWidth * 1.0f / 3;
                billLayout.setVisibility(View.GONE);
                break;
            case R.id.bill_select:
                billday.setTextColor(getResources().getColor(R.color.c222222));
                billmonth.setTextColor(getResources().getColor(R.color.c222222));
                billselect.setTextColor(getResources().getColor(R.color.maincolor));
                tu.viewanimation(bill1, original, sreenWidth * 2.0f / 3);
                original = sreenWidth * 2.0f / 3;
                // Top margin is the system status-bar height plus 89 dp, so the filter panel sits
                // below the header; if that dimen is not found, the panel keeps its current layout
                // params.
                int resourceId = BillActivity.this.getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    params.setMargins(0, getResources().getDimensionPixelSize(resourceId) + tu.dp2px(BillActivity.this, 89), 0, 0);
                    billLayout.setLayoutParams(params);
                }
                billLayout.setVisibility(View.VISIBLE);
                billLayout.setLayoutAnimation(animLayout());
                billLayout.setOnViewClickLisener(new OnViewClickListener() {
                    @Override
                    public void onViewClick(String type, String starttime, String endtime) {
                        typeid = type;
                        page = 1;
                        startTime = starttime;
                        endTime = endtime;
                        // A picked range is shown as "start~end"; an empty end date shows the
                        // start alone.
                        if (!endTime.equals("")) {
                            billtxt.setText(startTime + "~" + endTime);

                        } else {
                            billtxt.setText(startTime);
                        }
                        query(page, typeid, startTime, endTime,true);
                    }
                });
                billLayout.query();
                break;
        }
    }

    //设置recycler并初始化适配器
    private void initData(final List<Map<String, Object>> data, int count) {
        //设置适配器
        recyclerAdapter = new RecyclerAdapter(recyclerView, data);
        // Runs after every page: rebuilds the adapter over the full list, switches between the
        // empty view and the date label, picks the footer, and re-registers the scroll, refresh
        // and load-more listeners.
        if (data.size() == 0) {
            nodata.setVisibility(View.VISIBLE);
            billtxt.setVisibility(View.GONE);
        } else {
            billtxt.setVisibility(View.VISIBLE);
            nodata.setVisibility(View.GONE);
        }
        recyclerView.setAdapter(recyclerAdapter);
        if (count == 0) {
            // An empty page undoes the increment, so the next load-more asks for the same page
            // again. For example, an empty page 3 sets page to 2 and load-more raises it back to
            // 3; an empty first page sets page from 1 to 0.
            page = page - 1;
            swipeRefreshLayout.setFooterView(endView);
        } else {
            swipeRefreshLayout.setFooterView(moreView);
        }
        if (scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    lastItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                    locationItemPosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        // Restores the scroll position. When new rows arrived it returns to the first fully
        // visible row recorded when scrolling last changed state. An empty first page (page 0)
        // after earlier scrolling, or any later empty page, jumps to the last row.
        if (page > 0 && count >= 1) {
            recyclerView.scrollToPosition(locationItemPosition);
        } else if (page == 0 && lastItemPosition > 0) {
            recyclerView.scrollToPosition(data.size() - 1);
        } else if (page > 0 && count == 0) {
            recyclerView.scrollToPosition(data.size() - 1);
        }

        //刷新监听
        swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                // After 100 ms the refresh resets lastItemPosition and page, clears the list (the
                // same list object as bill), and re-queries page 1 without a progress dialog.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lastItemPosition = 0;
                        swipeRefreshLayout.setRefreshing(false);
                        data.clear();
                        recyclerAdapter.notifyDataSetChanged();
                        page = 1;
                        query(page, typeid, startTime, endTime,false);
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

        //加载更多监听
        swipeRefreshLayout.setOnPushLoadMoreListener(new SuperSwipeRefreshLayout.OnPushLoadMoreListener() {
            @Override
            public void onLoadMore() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setLoadMore(false);
                        // Load-more goes through the handler's what 1, which increments page and
                        // queries.
                        handler.sendEmptyMessage(1);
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
     * Binds one row map per item; only rows whose money starts with "-" get the c000000 text
     * colour set here.
     */
    class RecyclerAdapter extends BaseRecyclerAdapter<String> {

        public RecyclerAdapter(RecyclerView recyclerView, List<Map<String, Object>> data) {
            super(recyclerView, data, R.layout.item_bill);
        }

        @Override
        public void bindConvert(RecyclerViewHolder holder, int position, Map<String, Object> item) {
            // img holds the resource id the handler looked up, stored as an Integer and read back
            // through its string form.
            holder.setBitmapImage(R.id.bill_img, Integer.valueOf(item.get("img").toString()));
            holder.setText(R.id.bill_today, item.get("today").toString());
            holder.setText(R.id.bill_type, item.get("type").toString());
            holder.setText(R.id.bill_money, item.get("money").toString());
            if (item.get("money").toString().startsWith("-")) {
                holder.setTextColor(BillActivity.this, R.id.bill_money, R.color.c000000);
            }
            holder.setText(R.id.bill_time, item.get("time").toString());

        }
    }


    /**
     * Fills the inherited data map with page, page size, date range, type and credentials, then
     * posts it to bill/bill_detail; the reply returns as what 2. When init is true it opens the
     * progress dialog that case 2 dismisses.
     */
    private void query(int page, String types, String startTime, String endTime,Boolean init) {
        if (init) {
            dialogs = tu.ProgressDialog(BillActivity.this);
        }
        // Cleared first so that keys from another request cannot leak into this one.
        data.clear();
        data.put("page", page);
        data.put("pagesize", pagesize);
        data.put("date", startTime);
        data.put("end_tiem", endTime);
        data.put("type", types);
        data.put("id", userid);
        data.put("token", token);
        tu.interquery("bill/bill_detail", data, handler, 2);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued replies and load-more messages so that none runs after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
