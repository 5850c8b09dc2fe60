/*
 * Shows a paged, searchable list of rows (serial, time, name) fetched from the "team/pos"
 * endpoint, filtered by a period type that is either fixed by the launching intent or picked from
 * three tabs. Every fetch goes through query, which refills the shared data map and hands it to tu
 * together with handler and code 3. The case 3 branch flattens the reply into maps appended to
 * pos, then initData rebuilds the adapter over that same list. Tab clicks, search and
 * pull-to-refresh reset page before querying, while push-to-load-more sends message 1, which
 * advances page. Tapping a row opens ClientDetailDYTActivity for that row's serial.
 */
package cn.obranor.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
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
import cn.obranor.app.layout.NoDataLayout;
import cn.obranor.app.model.ActPos;
import cn.obranor.app.model.ReturnJson;

import com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PerformanceActivity extends CheckActivity implements View.OnClickListener{
    private Intent intent;
    private RecyclerView recyclerView;
    private RecyclerAdapter recyclerAdapter;
    private View moreView, endView,p_line;
    /**
     * page is the zero-based page index sent to the server and pagesize is fixed at 10 in init;
     * the two item positions are recorded by the scroll listener so initData can restore the
     * scroll after it swaps in a new adapter.
     */
    private int locationItemPosition, lastItemPosition, page, pagesize;
    private LinearLayoutManager lmanager;
    private RecyclerView.OnScrollListener scrollListener;
    /**
     * Rows collected across all loaded pages; the adapter is built over this same list and the row
     * click handler indexes it by adapter position, so it must only be cleared together with a
     * notify or a rebuild.
     */
    private List<Map<String, Object>> pos;
    private SuperSwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout p_menu;
    /**
     * "0" hides the tab menu; the tabs set "1", "2" or "3", and the value is sent with every
     * request.
     */
    private String type;
    private TextView p_day,p_month,p_last;
    private NoDataLayout nodata;
    private int sreenWidth;
    /**
     * Current horizontal offset of the underline p_line, used as the start of the next tab
     * animation.
     */
    private float original;
    private EditText perfedit;

    /**
     * Message 1 loads the next page, message 3 carries a server reply as a ReturnJson, and message
     * 0 shows an error toast.
     */
    private Handler handler = new Handler(new WeakReference<>(new Handler.Callback() {
        @SuppressLint("ShowToast")
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Advanced before querying, so after page 0 a load-more asks for page 1; if
                    // that page comes back empty, initData steps page back to 0.
                    page++;
                    query(page,type,false);
                    break;
                case 3:
                    ReturnJson obj = (ReturnJson) msg.obj;
                    dialogs.dismiss();
                    // The reply is parsed only when checkCode accepts it; otherwise the list is
                    // left as it was.
                    if (tu.checkCode(PerformanceActivity.this, obj)) {
                        ActPos team = tu.fromJson(obj.getReturndata().toString(), ActPos.class);
                        // Each entry becomes a map keyed "sn", "tim" and "nam", the keys
                        // bindConvert and the click handler read; rows are appended, so earlier
                        // pages stay in the list.
                        for (int i = 0; i < team.getAryList().size(); i++) {
                            Map<String,Object> map = new HashMap<>();
                            map.put("sn",team.getAryList().get(i).getPos_sn());
                            map.put("tim",team.getAryList().get(i).getTime());
                            map.put("nam",team.getAryList().get(i).getName());
                            pos.add(map);
                        }
                        // The count of this page alone is passed so initData can tell whether the
                        // end has been reached.
                        initData(pos,team.getAryList().size());
                    }
                    break;
                case 0:
                    Toast.makeText(PerformanceActivity.this, R.string.app_error, Toast.LENGTH_SHORT).show();
                    // A dialog exists only if some query asked for one, hence the null check.
                    if (dialogs != null) {
                        dialogs.dismiss();
                    }
                default:
                    break;
            }
            return false;
        }
    }).get());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_performance);
        initViews();
        init();
    }

    @Override
    public void onClick(View v) {
        // Each tab starts again at page 0 with an empty list and a progress dialog, highlights its
        // own label and slides the underline to its third of the screen.
        switch (v.getId()){
            case R.id.perf_day:
                page = 0;
                type = "1";
                clear();
                query(page,type,true);
                p_day.setTextColor(getResources().getColor(R.color.maincolor));
                p_month.setTextColor(getResources().getColor(R.color.c333333));
                p_last.setTextColor(getResources().getColor(R.color.c333333));

                tu.viewanimation(p_line,(float)original,0f);
                original = 0f;
                break;
            case R.id.perf_month:
                page = 0;
                type = "2";
                clear();
                query(page,type,true);
                p_day.setTextColor(getResources().getColor(R.color.c333333));
                p_month.setTextColor(getResources().getColor(R.color.maincolor));
                p_last.setTextColor(getResources().getColor(R.color.c333333));

                // Underline offsets are thirds of the screen width, e.g. a width of 1080 gives 0,
                // 360 and 720 for the three tabs.
                tu.viewanimation(p_line,original,(float) sreenWidth*1/3);
                original = (float) sreenWidth*1/3;
                break;
            case R.id.perf_last:
                page = 0;
                type = "3";
                clear();
                query(page,type,true);
                p_day.setTextColor(getResources().getColor(R.color.c333333));
                p_month.setTextColor(getResources().getColor(R.color.c333333));
                p_last.setTextColor(getResources().getColor(R.color.maincolor));

                tu.viewanimation(p_line,original,(float) sreenWidth*2/3);
                original = (float) sreenWidth*2/3;
                break;
            case R.id.pref_btn:
                //查询
                if(perfedit.getText().toString().equals("")){
                    Toast.makeText(this,"请输入关键词",Toast.LENGTH_SHORT).show();
                }else {
                    pos.clear();
                    if (recyclerAdapter != null) {
                        recyclerAdapter.notifyDataSetChanged();
                    }
                    page = 0;
                    query(page,type,true);
                }
                break;
            default:break;
        }
    }

    //初始化控件
    private void initViews(){
        p_menu = (LinearLayout)findViewById(R.id.perf_menu);
        p_day = (TextView)findViewById(R.id.perf_day);
        p_month = (TextView)findViewById(R.id.perf_month);
        p_last = (TextView)findViewById(R.id.perf_last);
        nodata = (NoDataLayout)findViewById(R.id.no_data);
        recyclerView = (RecyclerView)findViewById(R.id.perf_recycler);
        swipeRefreshLayout = (SuperSwipeRefreshLayout)findViewById(R.id.perf_refresh);
        moreView = getLayoutInflater().inflate(R.layout.item_load, null);
        endView = getLayoutInflater().inflate(R.layout.item_end, null);
        perfedit = (EditText)findViewById(R.id.pref_edit);
        p_line = findViewById(R.id.perf_line);
        findViewById(R.id.pref_btn).setOnClickListener(this);
        findViewById(R.id.perf_month).setOnClickListener(this);
        findViewById(R.id.perf_last).setOnClickListener(this);
        findViewById(R.id.perf_day).setOnClickListener(this);
    }

    //初始化默认数据
    private void init() {
        pos = new ArrayList<>();
        page = 0;pagesize = 10;
        lmanager = new LinearLayoutManager(PerformanceActivity.this);
        recyclerView.setLayoutManager(lmanager);
        // Request map reused by every query; each call clears it and writes all keys again.
        data = new HashMap<String, Object>();
        intent = getIntent();
        // The type extra is required, since equals is called on it next; a launch without it
        // throws NullPointerException.
        type = intent.getStringExtra("type");
        sreenWidth = tu.getScreenWidth(this);
        if(type.equals("0")){
            p_menu.setVisibility(View.GONE);
        }
        page = 0;
        query(page,type,true);
    }

    //请求数据
    @SuppressLint("CheckResult")
    private void query(int page,String type,Boolean progres) {
        // Only user-started fetches pass true; refresh and load-more fetch without a dialog.
        if(progres){
            dialogs = tu.ProgressDialog(this);
        }
        data.clear();
        data.put("page", page);
        data.put("pagesize", pagesize);
        data.put("type", type);
        data.put("id", userid);
        data.put("token", token);
        // The field is read on every request, so a keyword left in it also filters tab switches,
        // refreshes and paging.
        data.put("keyword",perfedit.getText().toString());
        // The reply is expected back on handler as message 3.
        tu.interquery("team/pos", data, handler, 3);
    }

    //清除计数
    private void clear(){
        // Resets the list and page together; the view is notified because the current adapter
        // holds this same list.
        data.clear();
        pos.clear();
        if (recyclerAdapter != null) {
            recyclerAdapter.notifyDataSetChanged();
        }
        page = 0;
    }
    //初始化数据
    @SuppressLint("ClickableViewAccessibility")
    private void initData(List<Map<String, Object>> list,int size) {
        // A new adapter is built on every reply over the whole accumulated list, which resets the
        // scroll position; the branches below restore it.
        recyclerAdapter = new RecyclerAdapter(recyclerView, list);
        if(list.size() == 0){
            nodata.setVisibility(View.VISIBLE);
        }else{
            nodata.setVisibility(View.GONE);
        }
        recyclerView.setAdapter(recyclerAdapter);
        // An empty page marks the end: page is stepped back so the next load-more asks for the
        // same page again, e.g. page 2 returns nothing, page becomes 1, and the next load-more
        // requests 2 again.
        if (size == 0) {
            page--;
            swipeRefreshLayout.setFooterView(endView);
        } else {
            swipeRefreshLayout.setFooterView(moreView);
        }

        //监听滑动的动作，找到第一个可见的item用于下次刷新
        if (scrollListener != null) {
            // The previous listener is removed so listeners do not pile up across replies.
            recyclerView.removeOnScrollListener(scrollListener);
        }
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    //获取可视的最后一个view
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    // Recorded on every scroll state change and read by the next call of initData.
                    lastItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                    locationItemPosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        //刷新回到第一个item位置
        if (page > 0 && size >= 1) {
            // After more rows arrive, the list returns to the first row that was fully visible
            // before the rebuild; a first page after earlier scrolling jumps to the last row.
            recyclerView.scrollToPosition(locationItemPosition);
        }else if (page == 0 && lastItemPosition > 0) {
            recyclerView.scrollToPosition(list.size() - 1);
        } else if (page > 0 && size == 0) {
            //刷新到了最后一个位置
            recyclerView.scrollToPosition(list.size() - 1);
        }

        // Pull-to-refresh reloads from page 0 after a 100 ms delay.
        swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {

            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Reset so the first-page branch of the scroll restore does not jump to
                        // the last row after a refresh.
                        lastItemPosition = 0;
                        swipeRefreshLayout.setRefreshing(false);
                        clear();
                        query(page,type,false);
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
        swipeRefreshLayout.setOnPushLoadMoreListener(new SuperSwipeRefreshLayout.OnPushLoadMoreListener() {
            @Override
            public void onLoadMore() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setLoadMore(false);
                        // Load-more goes through handler message 1, which increments page before
                        // querying.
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

    class RecyclerAdapter extends BaseRecyclerAdapter<String> {

        private OnItemViewClickListener onclick = new OnItemViewClickListener() {
            @Override
            public void onItemViewClick(@NonNull RecyclerViewHolder holder, int position, int viewType) {
                if(viewType == R.id.perf_layout){
                    intent = new Intent(PerformanceActivity.this, ClientDetailDYTActivity.class);
                    // position indexes pos directly, which matches the rows because the adapter
                    // was built over pos.
                    intent.putExtra("possn",pos.get(position).get("sn").toString());
                    intent.putExtra("show","1");
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
                }
            }
        };

        public RecyclerAdapter(RecyclerView recyclerView,List<Map<String,Object>> list) {
            super(recyclerView,list, R.layout.item_performance);
        }

        @SuppressLint({"SetTextI18n", "ClickableViewAccessibility"})
        @Override
        public void bindConvert(@NonNull RecyclerViewHolder holder, int position,final Map<String,Object> map) {

            holder.setText(R.id.perf_name,map.get("nam").toString());
            holder.setText(R.id.perf_sn,map.get("sn").toString());
            holder.setText(R.id.perf_time,map.get("tim").toString());

            holder.itemView.findViewById(R.id.perf_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onclick.onItemViewClick(holder,position,R.id.perf_layout);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending messages so a late reply or load-more is not handled after the activity is
        // gone.
        handler.removeCallbacksAndMessages(null);
    }
}
