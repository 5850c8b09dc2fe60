/*
 * Shows a searchable, paged list of client records from the "act/index" endpoint and reloads it on
 * pull-to-refresh, on a search, or when an EventBus event arrives. query sends the request, and
 * the handler's what-2 branch turns each returned item into a map appended to client. initData
 * then rebuilds the adapter over the whole list, picks the footer and restores the scroll
 * position. page is shared by load-more (handler message 1), refresh, search and the event
 * subscriber, and each of them sets it before calling query. Tapping a row opens
 * ClientDetailDYTActivity with the row's sn, and tapping its phone view opens the dialer.
 */
package cn.obranor.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.obranor.app.BaseFragment;
import cn.obranor.app.MessageEvent;
import cn.obranor.app.R;
import cn.obranor.app.activity.ClientDetailDYTActivity;
import cn.obranor.app.adapter.BaseRecyclerAdapter;
import cn.obranor.app.adapter.RecyclerViewHolder;
import cn.obranor.app.layout.NoDataLayout;
import cn.obranor.app.model.Act;
import cn.obranor.app.model.ReturnJson;
import cn.obranor.app.util.ToolUtil;

import com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ClientFragment2 extends BaseFragment implements View.OnClickListener{
    private RecyclerView recyclerView;
    private RecyclerAdapter recyclerAdapter;
    private List<Map<String,Object>> client;
    private NoDataLayout nodata;
    private SuperSwipeRefreshLayout swipeRefreshLayout;
    private LinearLayoutManager lmanager;
    private TextView c_btn;
    private EditText c_search;
    private int lastItemPosition,locationItemPosition,page;
    private Intent intent;
    private  View moreView,endView;
    private String keyword="";
    private RecyclerView.OnScrollListener scrollListener;
    /**
     * Replies are handled on this handler: what 1 fetches the next page, what 2 carries a
     * ReturnJson response to parse, and what 0 shows a generic error toast; getContext() is
     * checked first so nothing runs once the fragment is detached.
     */
    private Handler handler = new Handler(new WeakReference<Handler.Callback>( new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (getContext() == null) return false;
            switch (msg.what) {
                case 1:
                    try {
                        Thread.sleep(100);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Load-more path: the page advances before the request, so if page was 1 the
                    // next request asks for page 2 with the current keyword.
                    page = page + 1;
                    query(page,keyword);
                    break;
                case 2:
                    ReturnJson re = (ReturnJson) msg.obj;
                    // Rows are appended only when tu.checkCode accepts the response; otherwise
                    // client and the view stay as they were.
                    if (tu.checkCode(getContext(), re)) {
                        Act rok = tu.fromJson(re.getReturndata()
                                .toString(), Act.class);

                        // Each item becomes a map whose keys match those read in bindConvert
                        // ("model", "act", "name") and by the item click handler ("sn", "tel").
                        for (int i = 0; i < rok.getAryList().size(); i++) {
                            Map<String, Object> map=new HashMap<>();
                            map.put("model", rok.getAryList().get(i).getSn());
                            map.put("act", rok.getAryList().get(i).getStateid());
                            map.put("name", rok.getAryList().get(i).getClient());
                            map.put("sn", rok.getAryList().get(i).getSn());
                            map.put("tel", rok.getAryList().get(i).getMobile());
                            client.add(map);
                        }
                        // The second argument is the number of items in this response, not the
                        // list size; initData uses it to tell an empty page from a non-empty one.
                        initData(client, rok.getAryList().size());
                    }
                    break;
                case 0:
                    Toast.makeText(getContext(), R.string.app_error, Toast.LENGTH_SHORT).show();
                    break;
            }
            return false;
        }
    }).get());
    /**
     * Rows requested per page and sent with every query.
     */
    private int pagesize=10;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_client, container, false);
        initView(view, savedInstanceState);
        init();
        return view;
    }

    private void initView(View view, Bundle savedInstanceState) {
        recyclerView=(RecyclerView) view.findViewById(R.id.team_recycler);
        swipeRefreshLayout = (SuperSwipeRefreshLayout) view.findViewById(R.id.team_refresh);
        nodata=(NoDataLayout)view.findViewById(R.id.no_data);
        // Inflated once here and swapped in as the swipe layout's footer by initData: moreView
        // while pages keep returning items, endView after an empty page.
        moreView=getActivity().getLayoutInflater().inflate(R.layout.item_load,null);
        endView=getActivity().getLayoutInflater().inflate(R.layout.item_end,null);

        c_btn=(TextView)view.findViewById(R.id.client_btn);
        c_search=(EditText) view.findViewById(R.id.client_search);
        c_btn.setOnClickListener(this);
    }

    /**
     * Must run after initView, because it uses recyclerView and c_search; it sets up the shared
     * data map, tu and the "UserInfo" preferences before the first query(0, "") needs them.
     */
    private void init(){
        client=new ArrayList<>();
        lmanager=new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(lmanager);
        data=new HashMap<String, Object>();
        tu=new ToolUtil();
        sp=getContext().getSharedPreferences("UserInfo", 0);
        Drawable drawable= ContextCompat.getDrawable(getContext(), R.mipmap.so);
        // Bounds are set explicitly because setCompoundDrawables, unlike the WithIntrinsicBounds
        // variant, draws nothing without them.
        drawable.setBounds(0, 0, 35, 35);
        c_search.setCompoundDrawables(drawable,null,null,null);

        // The registration check keeps a second init on the same instance from registering it
        // twice.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        query(0,"");
    }
    @Subscribe(threadMode = ThreadMode.MAIN) //在ui线程执行
    public  void onMessageEvent(MessageEvent event){
        // Only events carrying exactly two strings reload the list, from page 0 with the current
        // keyword.
        if(event.getStrings().length==2){
            if(recyclerAdapter!=null) recyclerAdapter.notifyDataSetChanged();
            client.clear();
            page=0;
            query(page,keyword);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering pairs with the registration in init, and clearing the handler drops
        // pending load-more or refresh runnables so they cannot run after destruction.
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.client_btn:
                // The button label acts as state: "确定" starts a search when the field has text,
                // and anything else counts as the cancel state.
                if(c_search.getText().length()>0&&c_btn.getText().equals("确定")){
                    c_btn.setText("取消");
                    if(recyclerAdapter!=null) recyclerAdapter.notifyDataSetChanged();
                    client.clear();
                    page=0;
                    keyword=c_search.getText().toString();
                    query(0,keyword);

                }else if(c_btn.getText().equals("确定")){
                    Toast.makeText(getContext(), "请输入关键词", Toast.LENGTH_SHORT).show();
                }else{
                    // Cancel state: only the field text and the label are reset here; keyword and
                    // the loaded rows are not changed and no query is sent.
                    c_search.setText("");
                    c_btn.setText("确定");
                }
                break;
        }
    }

    /**
     * Called after every successful response with the full accumulated list, so a fresh adapter is
     * built each time instead of notifying the old one.
     */
    private void initData(List<Map<String, Object>> client2,int size) {
        recyclerAdapter=new RecyclerAdapter(recyclerView,client2);
        // The empty-data layout depends on the whole list, not on this page, so an empty later
        // page still leaves the existing rows visible.
        if(client2.size()==0){
            nodata.setVisibility(View.VISIBLE);
        }else {
            nodata.setVisibility(View.GONE);
        }
        recyclerView.setAdapter(recyclerAdapter);
        //当数据为0是引用缺省页，设置底部适配
        if(size==0){
            page=page-1;
            swipeRefreshLayout.setFooterView(endView);
        }else {
            swipeRefreshLayout.setFooterView(moreView);
        }
        // The previous listener is removed before adding a new one, so repeated initData calls
        // keep exactly one scroll listener.
        recyclerView.removeOnScrollListener(scrollListener);
        // Records the last visible and first completely visible positions on each scroll-state
        // change. The code after it uses them: a non-empty later page scrolls back to
        // locationItemPosition, a first page scrolls to the end when lastItemPosition is above 0,
        // and an empty later page scrolls to the last row (for 20 rows, position 19).
        recyclerView.addOnScrollListener(scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                //当前使用的为线性布局，获取屏幕最后一行条目
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
                    //获取最后一个可见的位置
                    lastItemPosition= linearManager.findLastVisibleItemPosition();
                    //获取第一个可见的位置
                    locationItemPosition = linearManager.findFirstCompletelyVisibleItemPosition();

                }
            }
        });
        //每次数据加载完都会调用initdata，用这里来实现加载数据后滚动到原先的页面位置
        if(page>0&&size>=1)
            recyclerView.scrollToPosition(locationItemPosition);
        else if(page==0&&lastItemPosition>0)
            recyclerView.scrollToPosition(client2.size()-1);
        else if(page>0&&size==0)
            recyclerView.scrollToPosition(client2.size()-1);
        // Listeners are set again on every initData; each call replaces the earlier one rather
        // than stacking.
        swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener(){

            @Override
            public void onRefresh() {
                /**
                 * 这里是用于下拉刷新
                 */
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing lastItemPosition stops the page-0 branch in initData from
                        // jumping to the end of the freshly loaded list.
                        lastItemPosition=0;
                        swipeRefreshLayout.setRefreshing(false);
                        // client2 is the same list object as client, so clearing it here empties
                        // the data that the handler appends to.
                        client2.clear();
                        recyclerAdapter.notifyDataSetChanged();
                        page=0;
                        query(page,keyword);
                    }
                },100);
            }

            @Override
            public void onPullDistance(int distance) {

            }

            @Override
            public void onPullEnable(boolean enable) {

            }

        });
        /**
         * 滚动到底部的加载更多
         */
        swipeRefreshLayout.setOnPushLoadMoreListener(new SuperSwipeRefreshLayout.OnPushLoadMoreListener() {
            @Override
            public void onLoadMore() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setLoadMore(false);
                        // Load-more does not query directly; it goes through handler message 1,
                        // which increments page and calls query.
                        handler.sendEmptyMessage(1);
                    }

                },100);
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
     * The page parameter shadows the field, so callers decide the page sent; the shared data map
     * is cleared first so no keys from an earlier request remain.
     */
    private void query(int page,String keyword) {
        data.clear();
        data.put("page",page);
        data.put("pagesize",pagesize);
        data.put("type",4);
        // id and token come from "UserInfo" preferences and default to empty strings when absent.
        data.put("id", sp.getString("id", ""));
        data.put("token", sp.getString("token", ""));
        data.put("keyword",keyword);
        // The response arrives on handler with what 2.
        tu.interquery("act/index", data, handler, 2);
    }

    /**
     * Adapter over the map rows; position and holder are captured at bind time and passed to
     * onclick, which reads the row back from client.
     */
    class RecyclerAdapter extends BaseRecyclerAdapter<String> {
        private BaseRecyclerAdapter.OnItemViewClickListener onclick=new BaseRecyclerAdapter.OnItemViewClickListener() {
            @Override
            public void onItemViewClick(RecyclerViewHolder holder, int position, int id) {
                switch (id){
                    case R.id.client_click:
                        // Opens the detail screen for the row's sn with show set to "1";
                        // getContext() is cast to Activity to apply the slide transition.
                        intent=new Intent(getContext(),ClientDetailDYTActivity.class);
                        intent.putExtra("possn",client.get(position).get("sn").toString());
                        intent.putExtra("show","1");
                        getContext().startActivity(intent);
                        ((Activity) getContext()).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                        break;
                    case R.id.client_tel:
                        // ACTION_DIAL only pre-fills the dialer with the number and does not place
                        // the call.
                        intent=new Intent(Intent.ACTION_DIAL);
                        Uri data =Uri.parse("tel:" + client.get(position).get("tel").toString());
                        intent.setData(data);
                        startActivity(intent);
                        break;
                }
            }
        };
        public RecyclerAdapter(RecyclerView recyclerView, List<Map<String,Object>> datas) {
            super(recyclerView, datas, R.layout.item_client);
        }

        @Override
        public void bindConvert(RecyclerViewHolder holder, int position, Map<String,Object> map) {
            // Each map must hold non-null "model", "act" and "name" values, or toString throws
            // here.
            holder.setText(R.id.client_model,map.get("model").toString());
            holder.setText(R.id.client_act,map.get("act").toString());
            holder.setText(R.id.client_name,map.get("name").toString());
            // Click listeners are set again on each bind so a recycled view reports its current
            // position.
            holder.itemView.findViewById(R.id.client_click).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onclick.onItemViewClick(holder,position,R.id.client_click);
                }
            });
            holder.itemView.findViewById(R.id.client_tel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onclick.onItemViewClick(holder,position,R.id.client_tel);
                }
            });
        }
    }
}
