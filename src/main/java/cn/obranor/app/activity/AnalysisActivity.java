/*
 * Shows a paged list of deal records for a month range and a category chosen by three buttons,
 * with three summary counts above it. Each query call sends paging, type and the two month labels
 * through tu.interquery. Handler case 2 turns the reply into maps appended to anal, then initData
 * rebuilds the adapter, footer, scroll listener and pull callbacks. Pull-to-refresh, load-more
 * (case 1), a category click (case 3) and a new end month all reset or advance page before
 * querying again, so page, anal and lastItemPosition are shared state that each of these paths
 * updates.
 */
package cn.obranor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.obranor.app.CheckActivity;
import cn.obranor.app.R;
import cn.obranor.app.adapter.BaseRecyclerAdapter;
import cn.obranor.app.adapter.RecyclerViewHolder;
import cn.obranor.app.datepicker.DatePickDialog;
import cn.obranor.app.datepicker.OnSureLisener;
import cn.obranor.app.datepicker.bean.DateType;
import cn.obranor.app.layout.NoDataLayout;
import cn.obranor.app.model.Analysis;
import cn.obranor.app.model.ReturnJson;

import com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 成交分析
 */

public class AnalysisActivity extends CheckActivity implements View.OnClickListener{

    private RecyclerView recyclerView;
    private SuperSwipeRefreshLayout swipeRefreshLayout;
    /**
     * Footer views: moreView is shown while the latest page returned rows, endView once a page
     * came back empty.
     */
    private View moreView,endView;
    /**
     * page is the zero-based page last requested; type is the category sent with each query (1, 3
     * or 2 from onClick); lastItemPosition and locationItemPosition are the last visible and first
     * fully visible rows recorded by the scroll listener and used to restore the position after a
     * reload.
     */
    private int page,pagesize,lastItemPosition,type,locationItemPosition;
    /**
     * Rows accumulated across pages, each a map with keys sn, nam, pro and time; it is the same
     * list that initData and the adapter receive, so clearing it clears what is shown.
     */
    private List<Map<String, Object>> anal;
    private RecyclerAdapter recyclerAdapter;
    private LinearLayoutManager lmanager;
    private LinearLayout analone,analthree,analfive,analtop;
    private TextView analtxt1,analtxt2,analtxt3,analend,analstart;
    private SimpleDateFormat sdf;
    /**
     * Picked months; only their yyyy-MM form is compared, so the day and time parts don't matter.
     */
    private Date startDate,endDate;
    private NoDataLayout nodata;
    private DatePickDialog dialog;
    private Animation zoomOut, zoomIn;  //下拉放大，上拉收缩
    /**
     * Kept so initData can remove the previous listener before adding a new one; otherwise each
     * reply would stack another listener.
     */
    private RecyclerView.OnScrollListener scrollListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analysis);
        // Views must be bound before init, because init writes the month labels and starts the
        // first query.
        initView();
        init();
    }

    private void initView(){
        recyclerView = findViewById(R.id.anal_recycler);
        swipeRefreshLayout = findViewById(R.id.anal_refresh);
        // Inflated without a parent; they are only handed to the refresh layout as footers.
        moreView = getLayoutInflater().inflate(R.layout.item_load, null);
        endView = getLayoutInflater().inflate(R.layout.item_end, null);
        analend = findViewById(R.id.anal_end);
        analstart = findViewById(R.id.anal_start);
        analtop = findViewById(R.id.anal_top);
        analone = findViewById(R.id.anal_one);
        analthree = findViewById(R.id.anal_three);
        analfive = findViewById(R.id.anal_five);
        analtxt1 = findViewById(R.id.anal_txt1);
        analtxt2 = findViewById(R.id.anal_txt2);
        analtxt3 = findViewById(R.id.anal_txt3);
        nodata = findViewById(R.id.no_data);

        analend.setOnClickListener(this);
        analstart.setOnClickListener(this);
        analone.setOnClickListener(this);
        analthree.setOnClickListener(this);
        analfive.setOnClickListener(this);
    }

    private void init(){
        //动画
        zoomOut = AnimationUtils.loadAnimation(this, R.anim.zoom_out);
        zoomIn = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
        lmanager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(lmanager);
        data = new HashMap<>();
        anal = new ArrayList<>();
        // Ten rows per page; type starts at 1, matching the anal_one button.
        pagesize = 10;
        type = 1;
        dialog = new DatePickDialog(this);
        //设置上下年分限制
        dialog.setYearLimt(5);
        //设置标题
        dialog.setTitle("选择时间");
        //设置类型
        dialog.setType(DateType.TYPE_YM);
        //设置消息体的显示格式，日期格式
        dialog.setMessageFormat("yyyy-MM");
        //设置选择回调
        dialog.setOnChangeLisener(null);
        // Both labels start at the current month, so the first query covers just this month; the
        // labels, not startDate or endDate, are what query sends.
        sdf = new SimpleDateFormat("yyyy-MM");
        Calendar c = Calendar.getInstance();
        analend.setText(sdf.format(c.getTime()));
        analstart.setText(sdf.format(c.getTime()));
        startDate = c.getTime();
        endDate = c.getTime();
        // First load, with a progress dialog; the page field stays at its default 0.
        query(0,true);
    }

    /**
     * Builds the request map from the page argument and the current fields; data is cleared first
     * so no key from an earlier call lingers. The show flag only decides whether a new progress
     * dialog is created, while case 2 dismisses dialogs either way.
     */
    private void query(int page , Boolean show){
        if(show)
            dialogs = tu.ProgressDialog(this);
        data.clear();
        data.put("page", page);
        data.put("pagesize", pagesize);
        data.put("type",type);
        data.put("id", userid);
        data.put("token", token);
        // Month text is read from the labels at call time, so a label changed by the picker is
        // sent even when no reload followed that change.
        data.put("statrtime",analstart.getText());
        data.put("endtime",analend.getText());
        // handler and 2 are passed on; case 2 of the handler is the branch that reads the reply as
        // a ReturnJson.
        tu.interquery("analysis/indexv2", data, handler, 2);
    }

    //handler消息传递
    private Handler handler = new Handler(new WeakReference<Handler.Callback>(
            new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // Messages: 0 shows an error toast, 1 loads the next page, 2 processes a
                    // reply, 3 resets the list and reloads after a category change.
                    switch (msg.what) {
                        case 0://请求失败
                            Toast.makeText(AnalysisActivity.this, R.string.app_error, Toast.LENGTH_SHORT).show();
                            break;
                        case 1://加载下一页
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // page is incremented before the request; if that page comes back
                            // empty, initData decrements it again so the next load-more asks for
                            // the same page.
                            page++;
                            query(page,false);
                            break;
                        case 2://接口
                            ReturnJson rj = (ReturnJson) msg.obj;
                            dialogs.dismiss();
                            if (tu.checkCode(AnalysisActivity.this, rj)) {
                                Analysis analysis = tu.fromJson(rj.getReturndata().toString(), Analysis.class);
                                analtxt1.setText(analysis.getOnlyone() + "");
                                analtxt2.setText(analysis.getLessfive() + "");
                                analtxt3.setText(analysis.getMorethree() + "");
                                // New rows are appended, so anal holds every page loaded since the
                                // last reset; profit gets a leading plus sign after formatting.
                                for (int x = 0; x < analysis.getAryList().size(); x++) {
                                    Map<String, Object> map = new HashMap<>();
                                    map.put("sn", analysis.getAryList().get(x).getPossn());
                                    map.put("nam", analysis.getAryList().get(x).getName());
                                    map.put("pro", "+" + tu.moneyformat(analysis.getAryList().get(x).getProfit()));
                                    map.put("time", analysis.getAryList().get(x).getAdd_time());
                                    anal.add(map);
                                }
                                // Passes the number of rows in this reply, not the total, so
                                // initData can tell an empty page from an empty list.
                                initData(anal, analysis.getAryList().size());
                            }
                            break;
                        case 3:
                            // Resets the placeholder, the list, page and the saved scroll position
                            // before querying, so the new category starts at page 0 with a
                            // progress dialog.
                            nodata.setVisibility(View.GONE);
                            anal.clear();
                            page = 0;
                            lastItemPosition = 0;
                            query(page,true);
                            break;
                    }
                    return false;
                }
            }
    ).get());

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued messages, such as a pending load-more, so none reach the activity after it
        // is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Runs after every reply: rebuilds the adapter over the whole list, chooses the footer,
     * re-registers the scroll listener and pull callbacks, then restores a scroll position. data
     * is anal here, so the refresh callback's clear empties anal too.
     */
    private void initData(List<Map<String, Object>> data, int size) {

        recyclerAdapter = new RecyclerAdapter(recyclerView, data);
        // The empty placeholder depends on the whole list, while the footer below depends only on
        // this page's size.
        if(data.size() == 0){
            nodata.setVisibility(View.VISIBLE);
        }else{
            nodata.setVisibility(View.GONE);
        }

        recyclerView.setAdapter(recyclerAdapter);

        // Example: load-more raises page from 2 to 3 and the reply has 0 rows; page drops back to
        // 2 and endView is shown.
        if (size == 0) {
            page--;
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
                //判断是当前layoutManager是否为LinearLayoutManager
                // 只有LinearLayoutManager才有查找第一个和最后一个可见view位置的方法
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
                    lastItemPosition = linearManager.findLastVisibleItemPosition();
                    locationItemPosition = linearManager.findFirstCompletelyVisibleItemPosition();
                    //获取第一个可见view的位置
                    int firstItemPosition = linearManager.findFirstVisibleItemPosition();
                    //获取第一个可见view
                    View firstItemView = layoutManager.findViewByPosition(firstItemPosition);
                    if(null != firstItemView){
                        // Estimates the scrolled distance as rows above times row height plus how
                        // far the first row sticks out above the top. Example: position 2, height
                        // 60, top -10 gives 120 + 10 = 130, above 101, so the header zooms out and
                        // hides; position 0 with top -50 gives 50, so it shows. This runs on
                        // scroll state changes only, and the estimate assumes equal row heights.
                        if(firstItemPosition*firstItemView.getHeight()-firstItemView.getTop() > 101){
                            analtop.startAnimation(zoomOut);
                            analtop.setVisibility(View.GONE);
                        }else{
                            analtop.startAnimation(zoomIn);
                            analtop.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        // These branches see page after the possible decrement above. Example: page 1 returns 0
        // rows, page becomes 0, so the third branch is skipped and the second jumps to the last
        // row if a scroll had been recorded. A page that returned rows jumps back to the first
        // fully visible row recorded before loading.
        if (page > 0 && size >= 1) {
            //recyclerView自动定位到加载更多之前位置
            recyclerView.scrollToPosition(locationItemPosition);
        } else if (page == 0 && lastItemPosition > 0) {
            //recyclerView自动定位到加载更多之前位置，即此次刷新以前最后一条数据
            recyclerView.scrollToPosition(data.size() - 1);
        } else if (page > 0 && size == 0) {
            //recyclerView自动定位到加载更多之前位置，即此次刷新以前最后一条数据
            recyclerView.scrollToPosition(data.size() - 1);
        }
        //给SwipeRefreshLayout设置下拉刷新监听事件回调
        swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                // After a 100 ms delay, resets the saved position and page, empties the shared
                // list and notifies the adapter so the old rows vanish at once, then queries page
                // 0 without a new progress dialog.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lastItemPosition = 0;
                        //设置是否在刷新
                        swipeRefreshLayout.setRefreshing(false);
                        data.clear();
                        recyclerAdapter.notifyDataSetChanged();
                        page = 0;
                        query(page,false);
                    }
                }, 100);


            }

            @Override
            public void onPullDistance(int distance) {
                //滑动距离回调
            }

            @Override
            public void onPullEnable(boolean enable) {

            }
        });

        //给SwipeRefreshLayout设置加载更多监听事件回调

        swipeRefreshLayout.setOnPushLoadMoreListener(new SuperSwipeRefreshLayout.OnPushLoadMoreListener() {
            @Override
            public void onLoadMore() {
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        swipeRefreshLayout.setLoadMore(false);
                        // Stops the footer spinner and sends message 1, so the page increment and
                        // the query happen inside the handler.
                        handler.sendEmptyMessage(1);
                    }
                }, 100);

            }

            @Override
            public void onPushDistance(int distance) {
                //滑动距离回调
            }

            @Override
            public void onPushEnable(boolean enable) {

            }
        });


    }

    /**
     * Binds each map to an item_analysis row using the keys set in handler case 2; a missing key
     * would make toString throw a NullPointerException.
     */
    class RecyclerAdapter extends BaseRecyclerAdapter<String> {

        public RecyclerAdapter(RecyclerView recyclerView, List<Map<String, Object>> data) {
            super(recyclerView, data, R.layout.item_analysis);
        }

        private OnItemViewClickListener onclick = new OnItemViewClickListener() {
            @Override
            public void onItemViewClick(RecyclerViewHolder holder, int position, int viewId) {
                // Opens the detail screen for the tapped row, passing its sn as possn and show as
                // "1"; position is the one captured at bind time and is used as an index into
                // anal.
                if(viewId == R.id.anal_layout){
                    Intent intent = new Intent(AnalysisActivity.this,ClientDetailDYTActivity.class);
                    intent.putExtra("possn",anal.get(position).get("sn").toString());
                    intent.putExtra("show","1");
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                }
            }
        };

        @Override
        public void bindConvert(RecyclerViewHolder holder, int position, Map<String, Object> item) {
            holder.setText(R.id.anal_name,item.get("nam").toString());
            holder.setText(R.id.anal_sn,item.get("sn").toString());
            holder.setText(R.id.anal_profit,item.get("pro").toString());
            holder.setText(R.id.anal_time,item.get("time").toString());

            // A new click listener is set on every bind, replacing the one left from the row this
            // holder showed before.
            holder.itemView.findViewById(R.id.anal_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onclick.onItemViewClick(holder,position,R.id.anal_layout);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {

        // Category buttons set type (anal_one 1, anal_three 3, anal_five 2), post message 3 to
        // reload, and give only the pressed button the selected background.
        switch (v.getId()) {
            case R.id.anal_one:
                type = 1;
                handler.sendEmptyMessage(3);
                analfive.setBackgroundResource(R.mipmap.analysis);
                analone.setBackgroundResource(R.mipmap.analysissel);
                analthree.setBackgroundResource(R.mipmap.analysis);
                break;
            case R.id.anal_three:
                type = 3;
                handler.sendEmptyMessage(3);
                analfive.setBackgroundResource(R.mipmap.analysis);
                analone.setBackgroundResource(R.mipmap.analysis);
                analthree.setBackgroundResource(R.mipmap.analysissel);
                break;
            case R.id.anal_five:
                type = 2;
                handler.sendEmptyMessage(3);
                analfive.setBackgroundResource(R.mipmap.analysissel);
                analone.setBackgroundResource(R.mipmap.analysis);
                analthree.setBackgroundResource(R.mipmap.analysis);
                break;
            // Picking a start month only updates startDate and the label; no query is made until
            // an end month is picked.
            case R.id.anal_start:
                analstart.setTextColor(getResources().getColor(R.color.maincolor));
                analend.setTextColor(getResources().getColor(R.color.line_color));
                // The shared dialog gets a new listener on each tap, so its result goes to
                // whichever label was tapped last.
                dialog.setOnSureLisener(new OnSureLisener() {
                    @Override
                    public void onSure(Date date, String s) {
                        startDate = date;
                        long time = date.getTime();
                        analstart.setText(sdf.format(time));
                    }
                });
                dialog.show();
                break;
            case R.id.anal_end:
                analend.setTextColor(getResources().getColor(R.color.maincolor));
                analstart.setTextColor(getResources().getColor(R.color.line_color));
                dialog.setOnSureLisener(new OnSureLisener() {
                    @Override
                    public void onSure(Date date, String s) {
                        endDate = date;
                        long time = date.getTime();
                        analend.setText(sdf.format(time));
                        // Reloads only when the start month is not after the end month. Otherwise
                        // the end label keeps the new value and only the toast is shown.
                        if(sdf.format(startDate).compareTo(sdf.format(endDate)) <= 0){
                            anal.clear();
                            lastItemPosition = 0;
                            // recyclerAdapter stays null until the first reply reaches initData.
                            if (recyclerAdapter != null) {
                                recyclerAdapter.notifyDataSetChanged();
                            }
                            page = 0;
                            query(page,true);
                        } else {
                            Toast.makeText(AnalysisActivity.this,"开始时间不能超过终止时间",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                dialog.show();
                break;
        }
    }
}
