/*
 * Shows a user's allowance income for one month: summary totals at the top and a paged list of
 * individual entries below. The launch extra picks which server endpoint is queried. query sends
 * the page, page size, credentials and a yyyy-MM date, and the reply reaches handler as message
 * code 4. That code fills the totals, appends the entries to pro and calls initData, which
 * rebuilds the list with its scroll, refresh and load-more listeners. Two tabs switch between the
 * current month and a month picked from a dialog, and any tab click clears the list and restarts
 * at page 1; page is stepped back after a failed request or an empty page.
 */
package cn.obranor.app.activity.Income;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import cn.obranor.app.model.PromoteMonth;
import cn.obranor.app.model.ReturnJson;

import com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RewardActivity extends CheckActivity implements View.OnClickListener {

    //顶部布局
    private TextView rewardtime,rewardmonth,rewardsel;
    private TextView lastincome,thisincome,allincome;
    //弹出时间选择器
    private DatePickCenterDialog dialog;
    //日期格式
    private SimpleDateFormat monthsdf,daysdf,monthtxt;
    /**
     * Screen width from tu.getScreenWidth; the underline's position under the second tab is one
     * third of it.
     */
    private int sreenWidth;
    //横线
    private View rewardline1;
    //原始坐标
    private float original;
    //详细奖励
    private SuperSwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private RecyclerAdapter recyclerAdapter;
    private LinearLayoutManager lmanager;
    /**
     * Rows shown by the adapter; each map holds the keys inc, nam and date built by the result
     * handler, and pages are appended here until a tab click or pull refresh clears it.
     */
    private List<Map<String , Object>> pro;
    private View moreView,endView;
    /**
     * page is the last page requested, starting at 1; it is advanced before a load-more query and
     * stepped back when that query fails or returns no entries, so the next load-more asks for the
     * same page again.
     */
    private int page,pagesize;
    /**
     * Positions recorded by the scroll listener when the scroll state changes; initData reads them
     * to restore the view after the adapter is replaced.
     */
    private int lastItemPosition,locationItemPosition;
    //区分跳转
    private Intent intent;
    /**
     * url is the endpoint path chosen from the type extra in init and reused by every later query.
     */
    private String type,url;
    //此刻时间
    private String time;
    //无数据布局
    private NoDataLayout nodata;
    //本月津贴，布局
    private LinearLayout rewardlayout;
    private TextView rewardthisincome,rewardtxt1,rewardtxt2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_income_reward);
        initView();
        init();
    }

    /**
     * moreView and endView are inflated without a parent so they can later be handed to the
     * refresh layout as footers.
     */
    private void initView() {
        recyclerView=findViewById(R.id.reward_recycler);
        swipeRefreshLayout=findViewById(R.id.reward_refresh);
        moreView=getLayoutInflater().inflate(R.layout.item_load,null);
        endView=getLayoutInflater().inflate(R.layout.item_end,null);
        rewardtime=findViewById(R.id.reward_time);
        rewardmonth=findViewById(R.id.reward_month);
        rewardsel=findViewById(R.id.reward_select);
        lastincome=findViewById(R.id.reward_last_income);
        thisincome=findViewById(R.id.reward_income);
        allincome=findViewById(R.id.reward_all_volume);
        rewardthisincome=findViewById(R.id.reward_this_income);
        rewardtxt1=findViewById(R.id.reward_txt1);
        rewardtxt2=findViewById(R.id.reward_txt2);
        rewardline1=findViewById(R.id.reward_lone);
        nodata=findViewById(R.id.no_data);
        rewardlayout=findViewById(R.id.reward_layout);

        rewardmonth.setOnClickListener(this);
        rewardsel.setOnClickListener(this);
    }

    /**
     * Reads the launch type, sets up the date formats and the month-only picker, then loads page 1
     * of the current month with a progress dialog.
     */
    private void init() {
        lmanager=new LinearLayoutManager(this);
        recyclerView.setLayoutManager(lmanager);
        pro=new ArrayList<>();
        data=new HashMap<>();
        sreenWidth=tu.getScreenWidth(this);
        //接收页面传递参数
        intent=getIntent();
        type=intent.getStringExtra("type");
        // The type extra must be present, since switching on a null String throws
        // NullPointerException; values other than 2 and 3 leave url null.
        switch (type){
            case "2":
                url="bill/gardener";
                break;
            case "3":
                url="bill/tutor";
                break;
        }
        pagesize=10;
        page=1;
        // monthsdf gives the yyyy-MM value sent to the server and kept in time; monthtxt gives the
        // header label.
        monthsdf=new SimpleDateFormat("yyyy-MM");
        monthtxt=new SimpleDateFormat("yyyy年MM月");
        time=monthsdf.format(new Date());
        dialog=new DatePickCenterDialog(this);
        //弹出框日期范围
        dialog.setYearLimt(5);
        dialog.setType(DateType.TYPE_YM);
        dialog.setOnChangeLisener(null);
        query(1,url,time,4,true);
    }

    /**
     * Both tabs start from an empty list and page 1; notifying the old adapter stops it showing
     * the removed rows before the new response rebuilds the list.
     */
    @Override
    public void onClick(View view) {
        //重置数组
        pro.clear();
        if(recyclerAdapter!=null){
            recyclerAdapter.notifyDataSetChanged();
        }
        allincome.setVisibility(View.VISIBLE);
        rewardthisincome.setVisibility(View.GONE);
        page=1;
        switch (view.getId()){
            case R.id.reward_select:
                rewardmonth.setTextColor(getResources().getColor(R.color.c222222));
                rewardsel.setTextColor(getResources().getColor(R.color.maincolor));
                // Animates the underline from its last offset to one third of the width, then
                // stores that offset as the start of the next animation; with a width of 1080 it
                // moves to 360.
                tu.viewanimation(rewardline1,original,sreenWidth*1f/3);
                original=sreenWidth*1f/3;
                rewardlayout.setVisibility(View.GONE);
                dialog.show();
                dialog.setDateSelect("month");
                allincome.setVisibility(View.GONE);
                rewardthisincome.setVisibility(View.VISIBLE);
                // The query runs only once a month is confirmed; until then the list stays empty
                // and the totals keep their previous values.
                dialog.setOnSureLisener(new OnSureLisener() {
                    @Override
                    public void onSure(Date date, String s) {
                        rewardtime.setText(monthtxt.format(date)+"津贴");
                        time=monthsdf.format(date);
                        query(page,url,time,4,true);
                    }
                });
                break;
            case R.id.reward_month:
                rewardmonth.setTextColor(getResources().getColor(R.color.maincolor));
                rewardsel.setTextColor(getResources().getColor(R.color.c222222));
                tu.viewanimation(rewardline1,original,0);
                original=0;
                rewardlayout.setVisibility(View.VISIBLE);
                // Resets time to the current month, so later load-more queries also ask for this
                // month.
                time=monthsdf.format(new Date());
                rewardtime.setText("累计津贴(元)");
                rewardtxt1.setText("上月津贴(元)");
                rewardtxt2.setText("本月津贴(元)");
                query(page,url,time,4,true);
                break;
        }
    }

    /**
     * Sends one page request; i is the message code the reply is delivered under, and every caller
     * passes 4. data is one map reused by every request, so it is cleared first, and a progress
     * dialog is created only when dialogshow is true.
     */
    private void query(int p, String url, String s, int i,Boolean dialogshow) {
        if(dialogshow) {
            dialogs = tu.ProgressDialog(this);
        }
        data.clear();
        data.put("page",p);
        data.put("pagesize",pagesize);
        data.put("id",userid);
        data.put("token",token);
        data.put("date",s);
        tu.interquery(url,data,handler,i);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending messages and delayed runnables queued on handler, such as the delayed
        // load-more query, so they do not run after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Handles replies by message code: 0 for a failed request, 4 for a page of results, and 2 for
     * the load-more trigger sent from initData.
     */
    private Handler handler=new Handler(new WeakReference<>(new Handler.Callback() {
        @SuppressLint("SetTextI18n")
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what){
                case 0:
                    dialogs.dismiss();
                    Toast.makeText(RewardActivity.this, R.string.app_error,Toast.LENGTH_SHORT).show();
                    // Undoes the page advance of a load-more request, so the next attempt asks for
                    // the same page.
                    page--;
                    break;
                case 4:
                    ReturnJson returnJson=(ReturnJson) msg.obj;
                    // The totals and the list change only when checkCode accepts the reply.
                    if(tu.checkCode(RewardActivity.this,returnJson)){
                        dialogs.dismiss();
                        PromoteMonth promoteMonth =tu.fromJson(returnJson.getReturndata().toString(), PromoteMonth.class);
                        lastincome.setText(tu.moneyformat(Float.valueOf(promoteMonth.getLastmonthincome())));
                        thisincome.setText(tu.moneyformat(Float.valueOf(promoteMonth.getMonthincome())));
                        allincome.setText(tu.moneyformat(Float.valueOf(promoteMonth.getIncome())));
                        // The monthly income fills both the summary layout and rewardthisincome,
                        // which replaces the total on the picked-month tab.
                        rewardthisincome.setText(tu.moneyformat(Float.valueOf(promoteMonth.getMonthincome())));
                        // Entries are appended, not replaced, so pro grows page by page; the map
                        // keys must match the ones RecyclerAdapter reads.
                        for(int i=0;i<promoteMonth.getAryList().size();i++){
                            Map<String , Object> data=new HashMap<>();
                            data.put("inc",tu.moneyformat(promoteMonth.getAryList().get(i).getIncome()));
                            data.put("nam",promoteMonth.getAryList().get(i).getName());
                            data.put("date",promoteMonth.getAryList().get(i).getAdd_time());
                            pro.add(data);
                        }
                        // Passes this page's entry count rather than the list size; initData uses
                        // it to tell an empty page from a full one.
                        initData(pro,promoteMonth.getAryList().size(),url,time,"month");
                    }
                    break;
                case 2:
                    // Load-more path: after a further 800 ms, page is advanced and queried without
                    // a dialog; with the 800 ms delay in initData's load-more listener, a push
                    // waits about 1.6 s before the request goes out.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            page=page+1;
                            query(page,url,time,4,false);
                        }
                    },800);
                    break;
            }
            // Returning false lets the Handler go on to its own handleMessage as well.
            return false;
        }
    }).get());

    /**
     * Runs once per reply and builds a fresh adapter over the whole pro list. url and date are
     * captured here, so a pull refresh reloads the month held in time when the last reply arrived.
     */
    private void initData(List<Map<String, Object>> pro, int num, final String url, final String date, final String type) {
        recyclerAdapter=new RecyclerAdapter(recyclerView,pro);
        if(pro.size()==0){
            nodata.setVisibility(View.VISIBLE);
        }else{
            nodata.setVisibility(View.GONE);
        }
        recyclerView.setAdapter(recyclerAdapter);
        // An empty page means nothing further: page steps back so the next load-more retries it,
        // and the end footer replaces the loading one.
        if(num==0){
            page=page-1;
            swipeRefreshLayout.setFooterView(endView);
        }else{
            swipeRefreshLayout.setFooterView(moreView);
        }
        // Clearing first keeps a single scroll listener, since initData runs again for every
        // reply.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int dx) {
                super.onScrollStateChanged(recyclerView, dx);
                RecyclerView.LayoutManager layoutManager=recyclerView.getLayoutManager();
                if(layoutManager instanceof LinearLayoutManager){
                    LinearLayoutManager linearLayoutManager=(LinearLayoutManager)layoutManager;
                    lastItemPosition=linearLayoutManager.findLastVisibleItemPosition();
                    locationItemPosition=linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                }
            }
        });
        //在第一页的时候没有加载更多，加载更多的时候，会刷新一次，要停留在加载之前的位置
        if(page>0&&num>=1){
            recyclerView.scrollToPosition(locationItemPosition);
            //在加载更多的时候，原先的位置在加载之后已经变成第一位了，在第一页时，再次加载更多，会停在最后一个
        }else if(page==0&&lastItemPosition>0){
            recyclerView.scrollToPosition(pro.size()-1);
        }else if(page>0&&num==0){
            recyclerView.scrollToPosition(pro.size()-1);
        }
        swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                // After 800 ms the spinner stops, the list is cleared and page 1 is fetched again
                // without a dialog; lastItemPosition is reset so scroll restoration starts over.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lastItemPosition=0;
                        swipeRefreshLayout.setRefreshing(false);
                        pro.clear();
                        recyclerAdapter.notifyDataSetChanged();
                        page=1;
                        query(page,url,date,4,false);
                    }
                },800);
            }

            @Override
            public void onPullDistance(int i) {
            }

            @Override
            public void onPullEnable(boolean b) {
            }
        });
        swipeRefreshLayout.setOnPushLoadMoreListener(new SuperSwipeRefreshLayout.OnPushLoadMoreListener() {
            @Override
            public void onLoadMore() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setLoadMore(false);
                        // Does not query directly: message 2 makes the result handler advance page
                        // and query after its own delay.
                        handler.sendEmptyMessage(2);
                    }
                },800);
            }

            @Override
            public void onPushDistance(int i) {
            }

            @Override
            public void onPushEnable(boolean b) {
            }
        });
    }

    /**
     * Binds each map in pro to an item_pro row; nam, inc and date must all be non-null, since
     * toString is called on each.
     */
    class RecyclerAdapter extends BaseRecyclerAdapter<String>{

        public RecyclerAdapter(RecyclerView recyclerView, List<Map<String, Object>> list) {
            super(recyclerView, list, R.layout.item_pro);
        }

        @Override
        public void bindConvert(RecyclerViewHolder holder, int poistion, Map<String, Object> item) {
            holder.setText(R.id.pro_name,item.get("nam").toString());
            // Incomes are shown with a leading plus sign.
            holder.setText(R.id.pro_money,"+"+item.get("inc").toString());
            holder.setText(R.id.pro_date,item.get("date").toString());
        }
    }
}
