/*
 * Lists the user's direct team members page by page, with keyword search, pull-to-refresh and
 * push-to-load-more. query fills the shared data map with the page, a page size of 10, type 1, the
 * saved id and token and the keyword, then sends it to team/index with reply code 2. Handler case
 * 2 turns each returned member into a map row appended to team, then initData rebuilds the adapter
 * over that list, picks the footer view and rewires the scroll and refresh listeners. Load-more
 * posts message 1, which moves to the next page; refresh and search empty the list and start again
 * at page 0.
 */
package cn.obranor.app.fragment;

import android.app.Activity;
import android.content.Context;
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
import cn.obranor.app.R;
import cn.obranor.app.activity.TeamDetailActivity;
import cn.obranor.app.adapter.BaseRecyclerAdapter;
import cn.obranor.app.adapter.RecyclerViewHolder;
import cn.obranor.app.layout.NoDataLayout;
import cn.obranor.app.model.ReturnJson;
import cn.obranor.app.model.Team;
import cn.obranor.app.util.ToolUtil;

import com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//用于我的团队
public class TeamFragment1 extends BaseFragment implements View.OnClickListener{
    private RecyclerView recyclerView;
    private RecyclerAdapter recyclerAdapter;
    private SuperSwipeRefreshLayout swipeRefreshLayout;
    private TextView t_count, t_txt;
    private EditText t_search;
    private TextView t_btn;
    /**
     * An empty keyword means no filter; onClick sets it while a search is active.
     */
    private String keyword = "";
    private LinearLayoutManager lmanager;
    /**
     * Written by the scroll listener and read by initData to choose where to scroll after the
     * adapter is rebuilt.
     */
    private int lastItemPosition;
    private int locationItemPosition;
    private Intent intent;
    private NoDataLayout nodata;
    /**
     * Rows gathered across all loaded pages, each a map with the keys img, nam, tel, mem, cou and
     * id; the adapter and the click handler both index into this same list by position.
     */
    private List<Map<String, Object>> team;
    private View moreView, endView;
    private RecyclerView.OnScrollListener scrollListener;

    /**
     * page starts at 0; pagesize is sent with every request.
     */
    private int page = 0, pagesize = 10;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.list_team1, container, false);
        initView(view,savedInstanceState);

        init();
        return view;
    }

    private void initView(View view, Bundle savedInstanceState) {

        recyclerView = view.findViewById(R.id.team_recycler);
        swipeRefreshLayout = view.findViewById(R.id.team_refresh);
        nodata = view.findViewById(R.id.no_data);
        t_count = view.findViewById(R.id.team_count);
        t_txt = view.findViewById(R.id.team_txt);
        t_btn = view.findViewById(R.id.team_btn);
        t_search = view.findViewById(R.id.team_search);

        // Footer views for the swipe layout: moreView while more pages may exist, endView once an
        // empty page comes back.
        moreView = getActivity().getLayoutInflater().inflate(R.layout.item_load,null);
        endView = getActivity().getLayoutInflater().inflate(R.layout.item_end,null);

        t_btn.setOnClickListener(this);
    }

    private void init(){

        //设置搜索图标大小
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.mipmap.so);
        // setCompoundDrawables draws only within the bounds already set, so the icon is fixed at
        // 35 × 35 pixels.
        drawable.setBounds(0, 0, 35, 35);
        t_search.setCompoundDrawables(drawable, null, null, null);
        //布局
        lmanager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(lmanager);


        data = new HashMap<>();
        team = new ArrayList<>();
        tu = new ToolUtil();
        sp = getContext().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);

        t_txt.setText("直接好友");
        // Requests the first page; its reply builds the first adapter.
        query(page);
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.team_btn) {
            // The button text holds the search mode. While it reads 确定, an empty field shows a
            // toast and sends nothing, and a non-empty field starts a search and switches the text
            // to 取消. In 取消 mode, a press clears the keyword and the field and switches back. Both
            // non-toast paths reload from page 0.
            if (t_search.getText().length() == 0 && t_btn.getText().equals("确定")) {
                Toast.makeText(getContext(), "请输入关键词", Toast.LENGTH_SHORT).show();
            } else {
                if (t_search.getText().length() > 0 && t_btn.getText().equals("确定")) {
                    t_btn.setText("取消");
                    keyword = t_search.getText().toString();
                } else {
                    keyword = "";
                    t_search.setText("");
                    t_btn.setText("确定");
                }
                recyclerView.removeAllViews();
                team.clear();
                // recyclerAdapter is null until the first reply has come back.
                if (recyclerAdapter != null) {
                    recyclerAdapter.notifyDataSetChanged();
                }
                page = 0;
                query(page);
            }
        }
    }

    private void initData(List<Map<String, Object>> map, final int size){
        // A new adapter is built over the same team list on every reply, so the list is bound
        // again from the top; the scroll handling below restores the position.
        recyclerAdapter = new RecyclerAdapter(recyclerView, map);
        if(map.size() == 0){
            nodata.setVisibility(View.VISIBLE);
        }else{
            nodata.setVisibility(View.GONE);
        }
        recyclerView.setAdapter(recyclerAdapter);

        // size is the number of members in the latest page. Zero means no more data: page is moved
        // back by one so the next load-more asks for the same page again, and the end footer is
        // shown. For example, load-more moves page from 2 to 3, an empty reply sets it back to 2,
        // and the next load-more requests 3 again.
        if(size==0) {
            page--;
            swipeRefreshLayout.setFooterView(endView);
        }else{
            swipeRefreshLayout.setFooterView(moreView);
        }

        // Removing the previous listener keeps listeners from piling up as each page rebuilds the
        // adapter.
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
                    //获取最后一个可见view的位置
                    lastItemPosition = linearManager.findLastVisibleItemPosition();
                    //获取第一个完全可见view的位置
                    locationItemPosition = linearManager.findFirstCompletelyVisibleItemPosition();
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        // After a later page with new rows, it scrolls back to the first fully visible row seen
        // before. After page 0, if the user had scrolled, it goes to the last row; after an empty
        // later page it also goes to the last row. Otherwise it stays at the top.
        if (page > 0 && size >= 1) {
            recyclerView.scrollToPosition(locationItemPosition);
        } else if (page == 0 && lastItemPosition > 0) {
            recyclerView.scrollToPosition(map.size() - 1);
        } else if (page > 0 && size == 0) {
            recyclerView.scrollToPosition(map.size() - 1);

        }


        swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                // After 100 ms it resets lastItemPosition so the page-0 reply stays at the top,
                // stops the spinner, empties map (which is the team list itself) and reloads page
                // 0.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lastItemPosition = 0;
                        swipeRefreshLayout.setRefreshing(false);
                        map.clear();
                        recyclerAdapter.notifyDataSetChanged();
                        page = 0;
                        query(page);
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


        //加载更多
        swipeRefreshLayout.setOnPushLoadMoreListener(new SuperSwipeRefreshLayout.OnPushLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // After 100 ms it stops the load indicator and sends message 1, which the handler
                // turns into a request for the next page.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setLoadMore(false);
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued load-more messages and delayed runnables so none of them runs after the
        // fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    private Handler handler = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (getContext() == null) return false;
            switch (msg.what) {
                case 0:
                    Toast.makeText(getContext(), R.string.app_error,Toast.LENGTH_SHORT).show();
                    break;
                // Waits 100 ms, then moves to the next page and requests it.
                case 1:
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    page++;
                    query(page);
                    break;
                case 2: {
                    ReturnJson r = (ReturnJson) msg.obj;
                    if(tu.checkCode(getContext(), r)){
                        // The whole return data is parsed as Team; its count is shown as the team
                        // total, separate from the rows in this page.
                        Team teams = tu.fromJson(r.getReturndata().toString(), Team.class);
                        t_count.setText(teams.getCount()+"");
                        for(int i=0; i<teams.getAryList().size(); i++){
                            Map<String, Object>list = new HashMap<>();
                            list.put("img", teams.getAryList().get(i).getImage());
                            list.put("nam", teams.getAryList().get(i).getNickname());
                            list.put("tel", teams.getAryList().get(i).getTelephone());
                            // mem is filled with the telephone number as well; tel is the value
                            // the dial action uses.
                            list.put("mem", teams.getAryList().get(i).getTelephone());
                            list.put("cou", "直属团队人数："+teams.getAryList().get(i).getCount());
                            list.put("id", teams.getAryList().get(i).getId());
                            team.add(list);
                        }
                        // Passes the size of this page only, not the whole list, so zero marks the
                        // end of the data.
                        initData(team, teams.getAryList().size());
                    }
                    break;
                }
                default:
                    break;
            }
            return false;
        }
    }).get());

    private void query(int page) {
        // The map is not cleared, but every call writes the same six keys, so no value from the
        // previous request is left unchanged.
        data.put("page", page);
        data.put("pagesize", pagesize);
        data.put("type", 1);
        data.put("id", sp.getString("id",""));
        data.put("token", sp.getString("token",""));
        data.put("keyword", keyword);
        tu.interquery("team/index", data, handler, 2);
    }

    class RecyclerAdapter extends BaseRecyclerAdapter<String> {

        /**
         * viewType carries the id of the clicked view, and position indexes the team list.
         */
        private OnItemViewClickListener onclick = new OnItemViewClickListener() {
            @Override
            public void onItemViewClick(RecyclerViewHolder holder, int position, int viewType) {
                switch (viewType){
                    case R.id.team_layout:
                        intent = new Intent(getContext(), TeamDetailActivity.class);
                        // Sends the member's id as pid and the string "true" as distribute.
                        intent.putExtra("pid", team.get(position).get("id").toString());
                        intent.putExtra("distribute","true");
                        getContext().startActivity(intent);
                        ((Activity) getContext()).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                        break;
                    case R.id.team_tel:
                        intent = new Intent(Intent.ACTION_DIAL);
                        // ACTION_DIAL opens the dialer with the number filled in but does not
                        // place the call.
                        Uri data = Uri.parse("tel:" + team.get(position).get("tel").toString());
                        intent.setData(data);
                        startActivity(intent);
                        break;
                }

            }
        };

        public RecyclerAdapter(RecyclerView recyclerView, List<Map<String, Object>> modelList) {
            super(recyclerView, modelList, R.layout.item_myteam);
        }

        @Override
        public void bindConvert(RecyclerViewHolder holder, int pos, Map<String, Object> item) {

            // Every value is converted with toString, so each row needs non-null img, nam and cou
            // entries.
            holder.setUrlImage(getContext(),R.id.team_img, item.get("img").toString());
            holder.setText(R.id.team_nam, item.get("nam").toString());
            holder.setText(R.id.team_count, item.get("cou").toString());


            // Click listeners are set again on each bind so they capture the current position.
            holder.itemView.findViewById(R.id.team_tel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onclick.onItemViewClick(holder,pos,R.id.team_tel);
                }
            });
            holder.itemView.findViewById(R.id.team_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onclick.onItemViewClick(holder,pos,R.id.team_layout);
                }
            });

        }
    }
}
