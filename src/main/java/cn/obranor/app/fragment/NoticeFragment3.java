/*
 * Shows a paged list of notices of type "3", each with contact, address, order number and goods,
 * loaded from the "system/notice" endpoint. init and every later reload call query, which hands
 * the request to ToolUtil along with this fragment's handler. The handler's case 2 turns the reply
 * into maps, appends them to notice and calls initData. initData rebuilds the adapter, picks the
 * footer and restores the scroll position. Pull-to-refresh, load-more and a "notice3" EventBus
 * message all reach query through the single page counter, and onDestroy drops their pending
 * runnables and messages.
 */
package cn.obranor.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.obranor.app.BaseFragment;
import cn.obranor.app.MessageEvent;
import cn.obranor.app.R;
import cn.obranor.app.adapter.BaseRecyclerAdapter;
import cn.obranor.app.adapter.RecyclerViewHolder;
import cn.obranor.app.layout.NoDataLayout;
import cn.obranor.app.model.OrderNotice;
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

public class NoticeFragment3 extends BaseFragment {

    //通知信息
    private List<Map<String,Object>> notice;
    //回收列表
    private RecyclerView recyclerView;
    //线性布局
    private LinearLayoutManager lmanager;
    //刷新布局
    private SuperSwipeRefreshLayout swipeRefreshLayout;
    //加载布局
    private View moreView;
    //没有更多数据布局
    private View endView;
    //没有数据
    private NoDataLayout nodata;
    //最后一个条目
    private int lastItemPosition;
    //第一个完全可见条目
    private int locationItemPosition;
    //适配器
    private RecyclerAdapter recyclerAdapter;

    //页条数
    private int pagesize;
    //页码
    private int page;

    /**
     * initView must run before init, because init ends with query(1) and the reply handling
     * touches recyclerView, nodata and swipeRefreshLayout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.list_notice,container,false);
        initView(root,savedInstanceState);
        init();
        return root;
    }

    /**
     * Reloads from page 1 when a "notice3" message is posted. The adapter is null until the first
     * successful reply, hence the check. Clearing notice before notifying leaves the list empty
     * until the new reply arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if(event.getMessage().equals("notice3")) {
            notice.clear();
            page = 1;
            if(recyclerAdapter != null){
                recyclerAdapter.notifyDataSetChanged();
            }
            query(1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering balances the register in init. Removing all callbacks and messages stops
        // the one-second refresh and load-more runnables from calling query or touching views
        // after destruction.
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
    }

    //控件初始化
    private void initView(View view,Bundle savedInstanceState){
        // The two footer views are inflated without a parent because initData later hands one of
        // them to swipeRefreshLayout as its footer.
        recyclerView = view.findViewById(R.id.notice_recycler);
        swipeRefreshLayout = view.findViewById(R.id.notice_refresh);
        //底部视图
        moreView = getActivity().getLayoutInflater().inflate(R.layout.item_load,null);
        endView = getActivity().getLayoutInflater().inflate(R.layout.item_end,null);
        //系统通知无信息视图
        nodata = view.findViewById(R.id.no_data);
    }

    //初始化参数
    private void init(){
        // Everything created here (list, request map, ToolUtil, preferences) must exist before
        // query(1) at the end, which fills data from sp. The isRegistered check stops EventBus
        // from rejecting a second registration of the same subscriber.
        lmanager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(lmanager);
        notice = new ArrayList<>();
        data = new HashMap<>();
        tu = new ToolUtil();
        // The "UserInfo" preferences supply the id and token sent with each query, and a missing
        // entry is sent as an empty string.
        sp = getContext().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        pagesize = 10;
        page = 1;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        query(1);
    }

    //初始化数据
    private void initData(List<Map<String,Object>> notice,int num){
        // Runs after every successful page with the whole accumulated list. A new adapter is built
        // each time, which resets the list's scroll position, so the position is restored further
        // down.
        recyclerAdapter = new RecyclerAdapter(recyclerView,notice);
        // The no-data view follows the total list size, not this page's count, so an empty later
        // page keeps the earlier items showing.
        if(notice.size()==0){
            nodata.setVisibility(View.VISIBLE);
        }else{
            nodata.setVisibility(View.GONE);
        }
        recyclerView.setAdapter(recyclerAdapter);
        // num is the size of the page just received, and zero means nothing more came back.
        // Example: page 2 brought 10 items, load-more asks for page 3, and 0 come back. page drops
        // back to 2 and the end footer shows, so the next load-more asks for page 3 again.
        if(num==0){
            page--;
            swipeRefreshLayout.setFooterView(endView);
        }else{
            swipeRefreshLayout.setFooterView(moreView);
        }

        //获取当前界面最后一个可见的条目索引，查询出界面第一个完全显示的条目索引
        recyclerView.clearOnScrollListeners();
        // Old listeners are cleared just before this one is added, because initData runs once per
        // page and would otherwise stack listeners. Each scroll-state change records the positions
        // that the restore step below reads.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if(layoutManager instanceof LinearLayoutManager){
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    lastItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                    locationItemPosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                }
            }
        });

        //跳转上次浏览的位置
        if(page>0&&num>=1){
            // After a page with items, the list jumps back to the first fully visible item
            // recorded before the adapter was replaced. After an empty page, it jumps to the last
            // item so the end footer is in reach.
            recyclerView.scrollToPosition(locationItemPosition);
        }else if(page==0&&lastItemPosition>0){
            recyclerView.scrollToPosition(notice.size()-1);
        }else if(page>0&&num==0){
            recyclerView.scrollToPosition(notice.size()-1);
        }

        //刷新
        swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                // Waits one second on the handler before reloading. lastItemPosition is zeroed so
                // a stale position cannot steer the restore step, the spinner is stopped, and the
                // list restarts from page 1.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lastItemPosition = 0;
                        swipeRefreshLayout.setRefreshing(false);
                        notice.clear();
                        recyclerAdapter.notifyDataSetChanged();
                        page = 1;
                        query(page);
                    }
                }, 1000);
            }

            @Override
            public void onPullDistance(int i) {

            }

            @Override
            public void onPullEnable(boolean b) {

            }
        });
        //加载
        swipeRefreshLayout.setOnPushLoadMoreListener(new SuperSwipeRefreshLayout.OnPushLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Waits one second, then sends message 1 instead of querying directly, so the page
                // increment happens in the handler alongside the other page changes.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setLoadMore(false);
                        handler.sendEmptyMessage(1);
                    }
                }, 1000);
            }

            @Override
            public void onPushDistance(int i) {

            }

            @Override
            public void onPushEnable(boolean b) {

            }
        });
    }

    //订单配货信息查询
    private void query(int page){
        // data is reused for every request, so it is cleared first. The parameter shadows the
        // field page, and callers pass the field's current value. The last argument, 2, is the
        // message code that the handler's case 2 handles as the reply.
        data.clear();
        data.put("page",page);
        data.put("pagesize",pagesize);
        data.put("id",sp.getString("id",""));
        data.put("token",sp.getString("token",""));
        data.put("type","3");
        tu.interquery("system/notice",data,handler,2);
    }

    /**************************************************** 列表适配器 *****************************************************/

    class RecyclerAdapter extends BaseRecyclerAdapter<String> {
        /**
         * Each item is one of the maps built in the handler. Every key read in bindConvert must be
         * present and non-null, since toString is called on it.
         */
        public RecyclerAdapter(RecyclerView recyclerView, List<Map<String, Object>> items) {
            super(recyclerView, items, R.layout.item_notice3);
        }

        @Override
        public void bindConvert(RecyclerViewHolder holder, int position, Map<String, Object> map) {
            holder.setText(R.id.notice_time,map.get("addtime").toString());
            holder.setText(R.id.notice_til,map.get("title").toString());
            holder.setText(R.id.notice_name,map.get("contact").toString());
            holder.setText(R.id.notice_address,map.get("address").toString());
            holder.setText(R.id.notice_num,map.get("order_sn").toString());
            holder.setText(R.id.notice_pos,map.get("goods").toString());
            holder.setText(R.id.notice_buy,map.get("time").toString());
            //已讀、未讀
            if(map.get("status").toString().equals("0")){
                // Only items with status "0" are recolored: goods in the main color, the other
                // fields black. Other statuses keep the layout's colors.
                holder.setTextColor(getContext(),R.id.notice_til,R.color.c000000);
                holder.setTextColor(getContext(),R.id.notice_detail,R.color.c000000);
                holder.setTextColor(getContext(),R.id.notice_name,R.color.c000000);
                holder.setTextColor(getContext(),R.id.notice_address,R.color.c000000);
                holder.setTextColor(getContext(),R.id.notice_num,R.color.c000000);
                holder.setTextColor(getContext(),R.id.notice_pos,R.color.maincolor);
                holder.setTextColor(getContext(),R.id.notice_buy,R.color.c000000);
            }
        }
    }

    /**************************************************** handler回调 *********************************************************/

    private Handler handler= new Handler(new WeakReference<>(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message){
            // Returns early when the fragment has no context, because the toast and the reply
            // check below both need one.
            if (getContext() == null) return false;
            switch (message.what){
                // Steps page back after an error, so the next load-more asks for the same page
                // again.
                case 0:
                    Toast.makeText(getContext(), R.string.app_error,Toast.LENGTH_SHORT).show();
                    page--;
                    break;
                // Sent by the load-more runnable: the increment and the request happen together
                // here.
                case 1:
                    //触发加载
                    page++;
                    query(page);
                    break;
                case 2:
                    ReturnJson msg = (ReturnJson) message.obj;
                    // When the check fails nothing is appended and initData is not called, so
                    // list and footer stay as they were, and page steps back to the last page loaded.
                    if(tu.checkCode(getContext(),msg)){
                        // The reply's return data is turned back into a string and parsed as
                        // OrderNotice. "addtime" is the time with its first five characters cut
                        // off (substring from index 5), while "time" keeps the whole string, so
                        // every time string must be at least five characters long.
                        OrderNotice cashNotice = tu.fromJson(msg.getReturndata().toString(),OrderNotice.class);
                        for(int i=0;i<cashNotice.getAryList().size();i++){
                            Map<String,Object> map = new HashMap<>();
                            String time = cashNotice.getAryList().get(i).getTime();
                            map.put("addtime",time.substring(5,time.length()));
                            map.put("time",time);
                            map.put("notice",cashNotice.getAryList().get(i).getNotice());
                            map.put("title",cashNotice.getAryList().get(i).getTitle());
                            map.put("status",cashNotice.getAryList().get(i).getRead_statu());
                            map.put("goods",cashNotice.getAryList().get(i).getGoods());
                            map.put("order_sn",cashNotice.getAryList().get(i).getOrder_sn());
                            map.put("address",cashNotice.getAryList().get(i).getAddress());
                            map.put("contact",cashNotice.getAryList().get(i).getContact());
                            notice.add(map);
                        }
                        initData(notice,cashNotice.getAryList().size());
                    }else{
                        page--;
                    }
                    break;
            }
            return false;
        }
    }).get());
}
