/*
 * Shows a paged list of type "2" notices loaded from the "system/notice" request, with
 * pull-to-refresh and push-to-load-more. onCreateView runs initView, then init, which sets up
 * shared state and requests page 1. Each reply reaches the handler, where rows are appended to
 * notice and initData rebinds a fresh adapter, footer and listeners. Load-more posts message 1,
 * which increments page and queries again. A pull-to-refresh or a "notice1" event clears notice
 * and restarts at page 1. page, notice and the saved scroll positions are shared by all of these
 * paths.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.obranor.app.BaseFragment;
import cn.obranor.app.MessageEvent;
import cn.obranor.app.R;
import cn.obranor.app.adapter.BaseRecyclerAdapter;
import cn.obranor.app.adapter.RecyclerViewHolder;
import cn.obranor.app.layout.NoDataLayout;
import cn.obranor.app.model.NoticeCenter;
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

public class NoticeFragment1 extends BaseFragment {

    private RecyclerView                    recyclerView;
    private SuperSwipeRefreshLayout         swipeRefreshLayout;
    /**
     * Footer views swapped into swipeRefreshLayout: moreView while rows keep arriving, endView
     * once a page comes back empty.
     */
    private View                            moreView, endView;
    private RecyclerAdapter                 recyclerAdapter;
    /**
     * page is the page last requested; load-more, error replies and empty pages all move it, so it
     * can drift from what is on screen.
     */
    private int                             page, pagesize;
    /**
     * Accumulates rows across pages; this same list object is handed to every adapter built in
     * initData.
     */
    private List<Map<String, Object>>        notice;
    private NoDataLayout                    nodata;
    //上次滑动最后可见位置
    private int                             lastItemPosition;
    //第一个可见item位置
    private int                             locationItemPosition;
    private LinearLayoutManager             lmanager;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_notice, container, false);
        initView(view, savedInstanceState);
        init();
        return view;
    }

    /**
     * EventBus delivers this on the main thread, so it can touch notice and the adapter directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Only the "notice1" event reloads this list. The existing rows are cleared and page is
        // reset before page 1 is requested.
        if (event.getMessage().equals("notice1")) {
            notice.clear();
            if (recyclerAdapter != null) {
                recyclerAdapter.notifyDataSetChanged();
            }
            page = 1;
            query(page);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Drops every pending delayed refresh or load-more runnable and queued message, so none
        // runs after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    private void initView(View view, Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.notice_recycler);
        swipeRefreshLayout = view.findViewById(R.id.notice_refresh);
        //加载更多布局
        moreView = getActivity().getLayoutInflater().inflate(R.layout.item_load, null);
        //没有更多数据布局
        endView = getActivity().getLayoutInflater().inflate(R.layout.item_end, null);
        nodata = (NoDataLayout) view.findViewById(R.id.no_data);
    }

    private void init() {
        lmanager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(lmanager);

        notice = new ArrayList<>();
        // data, tu and sp are not declared here, so they are inherited fields; query reads all
        // three, so they must be set before query(1) below.
        data = new HashMap<>();
        tu = new ToolUtil();
        sp = getContext().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);

        page = 1;
        pagesize = 10;

        // EventBus throws if an already registered subscriber registers again, and onCreateView
        // can run more than once for the same fragment.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }

        query(1);
    }

    /**
     * 功能：将数据注入Adapter填充到布局
     * @param list 通知数据
     * @param num  请求更多数据时，如果没有数据，则不允许继续请求更多数据
     */
    private void initData(List<Map<String, Object>> list, int num) {
        // A new adapter is built over the whole accumulated list on every reply, not only on the
        // first one.
        recyclerAdapter = new  RecyclerAdapter(recyclerView, list);

        // Tested against the accumulated list, so the empty view appears only when no page has
        // returned any rows.
        if (list.size() == 0) {
            nodata.setVisibility(View.VISIBLE);
        } else {
            nodata.setVisibility(View.GONE);
        }
        recyclerView.setAdapter(recyclerAdapter);
        // num is the row count of the latest page. If it is zero, page steps back so the next
        // load-more asks for the same page again. For example, page 3 empty → page 2 → next
        // load-more requests 3 again.
        if (num == 0) {
            page -=1;
            swipeRefreshLayout.setFooterView(endView);
        } else {
            swipeRefreshLayout.setFooterView(moreView);
        }

        //这个是用户滑动recyclerview时自动更新底部显示的记录
        recyclerView.clearOnScrollListeners();
        // The line above clears all scroll listeners first, so repeated replies never stack them.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                if (manager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) manager;
                    // Positions are stored only when the scroll state changes, so they describe
                    // the last scroll the user made.
                    lastItemPosition = linearLayoutManager.findLastVisibleItemPosition();   //最后可见的item
                    locationItemPosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();   //当前第一个完全可见的item
                }
            }
        });

        /*更新后滚动到第locationItemPosition个item位置*/
        if (page > 0 && num  >= 1) {
            // Page 2 returning rows keeps the row that was first fully visible. An empty first
            // page makes page 0, which jumps to the last row if the user had scrolled. Any later
            // empty page also jumps to the last row.
            recyclerView.scrollToPosition(locationItemPosition);
        } else if (page == 0 && lastItemPosition > 0) {
            recyclerView.scrollToPosition(list.size() - 1);
        } else if (page > 0 && num  == 0) {
            recyclerView.scrollToPosition(list.size() - 1);
        }

        swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                //可在这里执行网络请求等操作
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //需要将上次加载更多的item数据位置还原
                        lastItemPosition = 0;
                        swipeRefreshLayout.setRefreshing(false);
                        // list is the same object as notice, so this empties the shared rows
                        // before page 1 is requested. notifyDataSetChanged stops the adapter
                        // showing a stale count.
                        list.clear();
                        recyclerAdapter.notifyDataSetChanged();
                        page = 1;
                        query(page);
                    }
                }, 1000);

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
                // After a one-second delay the load-more spinner stops and message 1 hands paging
                // to the handler.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setLoadMore(false);
                        handler.sendEmptyMessage(1);
                    }
                }, 1000);

            }

            @Override
            public void onPushDistance(int distance) {

            }

            @Override
            public void onPushEnable(boolean enable) {

            }
        });
    }

    /*请求通知数据接口*/
    private void query(int page) {
        // The map is reused across requests, so it is cleared before the next set of parameters
        // goes in.
        data.clear();
        data.put("page", page);
        data.put("pagesize", pagesize);
        // Credentials come from the "UserInfo" preferences and default to empty strings when they
        // are absent.
        data.put("id", sp.getString("id", ""));
        data.put("token", sp.getString("token", ""));
        data.put("type", "2");
        // The handler and the code 2 are passed along, and code 2 matches the handler branch that
        // parses the notice reply.
        tu.interquery("system/notice", data, handler, 2);
    }

    private Handler handler = new Handler(new WeakReference<>(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Messages that arrive after the fragment is detached are ignored, because every
            // branch needs a Context.
            if (getContext() == null) return false;
            switch (msg.what) {
                case 0:
                    Toast.makeText(getContext(), R.string.app_error, Toast.LENGTH_SHORT).show();
                    // Undoes the increment made for the failed request, so the same page is asked
                    // for on the next load-more.
                    page--;
                    break;

                case 1:
                    page++;
                    query(page);
                    break;

                case 2:
                    ReturnJson  rj = (ReturnJson) msg.obj;
                    // When checkCode fails, notice is left unchanged and initData is not called.
                    if (tu.checkCode(getContext(), rj)) {
                        NoticeCenter  nc = tu.fromJson(rj.getReturndata().toString(), NoticeCenter.class);
                        for (int i = 0; i < nc.getAryList().size(); i++) {
                            Map map = new HashMap();
                            String tmp = nc.getAryList().get(i).getTime();
                            map.put("time", tmp);
                            // Drops the first five characters. A time shaped "YYYY-MM-DD hh:mm"
                            // becomes "MM-DD hh:mm". A string shorter than five characters throws.
                            map.put("addtime", tmp.substring(5, tmp.length()));
                            map.put("title", nc.getAryList().get(i).getTitle());
                            map.put("status",nc.getAryList().get(i).getRead_statu());
                            map.put("notice", nc.getAryList().get(i).getNotice());
                            map.put("name",nc.getAryList().get(i).getName());
                            map.put("msg", nc.getAryList().get(i).getMsg());
                            // parseFloat throws NumberFormatException on a money value that is not
                            // numeric.
                            map.put("money", "￥ " + tu.moneyformat(Float.parseFloat(nc.getAryList().get(i).getMoney())));
                            notice.add(map);
                        }

                        // Passes this page's row count, not the total, so initData can detect the
                        // end of the data.
                        initData(notice, nc.getAryList().size());
                    }

                    break;
            }
            return false;
        }
    }).get());

    class RecyclerAdapter extends BaseRecyclerAdapter<String> {
        public RecyclerAdapter(RecyclerView recyclerView, List<Map<String, Object>> list) {
            super(recyclerView, list, R.layout.item_notice1);
        }

        @Override
        public void bindConvert(RecyclerViewHolder holder, int position, Map<String, Object> data) {
            // Every key read here is filled in by the handler, and a null value would throw on
            // toString.
            holder.setText(R.id.notice_time, data.get("addtime").toString());
            holder.setText(R.id.notice_til, data.get("title").toString());
            holder.setText(R.id.notice_money, data.get("money").toString());
            holder.setText(R.id.notice_account, data.get("time").toString());
            holder.setText(R.id.notice_tip, data.get("name").toString());
            holder.setText(R.id.notice_type, data.get("msg").toString());

            // A status of "0" sets these texts to c000000; any other status keeps the layout's
            // colours, put back here when the row is reused.
            for (int id : new int[]{R.id.notice_til, R.id.notice_money, R.id.notice_account, R.id.notice_type, R.id.notice_tip}) {
                holder.resetTextColor(id);
            }
            if (data.get("status").toString().equals("0")) {
                holder.setTextColor(getContext(), R.id.notice_til, R.color.c000000);
                holder.setTextColor(getContext(), R.id.notice_money, R.color.c000000);
                holder.setTextColor(getContext(), R.id.notice_account, R.color.c000000);
                holder.setTextColor(getContext(), R.id.notice_type, R.color.c000000);
                holder.setTextColor(getContext(), R.id.notice_tip, R.color.c000000);
            }
        }
    }
}
