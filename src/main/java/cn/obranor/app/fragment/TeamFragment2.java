/*
 * Loads a paged member list from the "team/index" request with type 0, filtered by an optional
 * keyword, and shows it in a RecyclerView with pull-to-refresh and push-to-load-more. onCreateView
 * binds the views and sends the query for page 0. Each reply reaches the handler as message 2,
 * whose rows are appended to the shared team list before initData rebuilds the adapter and footer.
 * Load-more posts message 1, which advances page and queries again. Refresh and the search button
 * clear team and restart from page 0. The page counter, keyword and team list are shared by all
 * these paths, so a reply appends to whatever the list holds when it arrives.
 */
package cn.obranor.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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

/**
 * 间接好友
 */

public class TeamFragment2 extends BaseFragment implements View.OnClickListener {

    private TextView t_count, t_txt, t_btn;
    private EditText t_search;
    private RecyclerView recyclerView;
    private SuperSwipeRefreshLayout swipeRefreshLayout;
    private NoDataLayout nodata;
    /**
     * Rows built from replies, each a map with keys img, cou, nam and id. The same list instance
     * is handed to every new adapter and is read by the item click to find the id.
     */
    private List<Map<String, Object>> team;
    private RecyclerAdapter recyclerAdapter;
    private View moreView, endView;
    private LinearLayoutManager lmanager;
    private Intent intent;
    /**
     * Last visible and first fully visible positions, recorded whenever the scroll state changes
     * and used by initData to restore the scroll after the adapter is replaced.
     */
    private int lastItemPosition, locationItemPosition;

    /**
     * Zero-based page index sent to the server. It is incremented before each load-more query and
     * stepped back when a page comes back empty, so the next load-more asks for the same page
     * again.
     */
    private int page;
    private int pagesize = 10;
    /**
     * An empty keyword means no filter. The search button sets it from the search box, and every
     * query sends it.
     */
    private String keyword = "";

    /**
     * Dispatches on msg.what: 0 shows the generic error toast, 1 fetches the next page and 2
     * consumes a server reply. Other codes are ignored. Returning false also lets the Handler run
     * its own handleMessage.
     */
    private Handler handler = new Handler(new WeakReference<>(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Replies can arrive after the fragment detaches, when no context exists for toasts or
            // resources.
            if (getContext() == null) return false;
            switch (msg.what) {
                case 0:
                    Toast.makeText(getContext(), R.string.app_error, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    try {
                        Thread.sleep(100);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    page++;
                    query(page);
                    break;
                case 2:
                    ReturnJson result = (ReturnJson) msg.obj;
                    // Rows are appended only when checkCode accepts the reply; otherwise the list
                    // and adapter stay as they were.
                    if (tu.checkCode(getContext(), result)) {
                        Team obj = tu.fromJson(result.getReturndata().toString(), Team.class);
                        // The header shows the total count from the reply, independent of how many
                        // rows this page holds.
                        t_count.setText(obj.getCount() + "");
                        for (int i = 0; i < obj.getAryList().size(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("img", obj.getAryList().get(i).getImage());
                            map.put("cou", "直属团队人数：" + obj.getAryList().get(i).getCount());
                            map.put("nam", obj.getAryList().get(i).getNickname());
                            map.put("id", obj.getAryList().get(i).getId());
                            team.add(map);
                        }
                        // The size of this page, not of the whole list, tells initData whether the
                        // end has been reached.
                        initData(team, obj.getAryList().size());
                    }
                    break;
            }
            return false;
        }
    }).get());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_team2, container, false);

        initView(view, savedInstanceState);
        init();

        return view;
    }

    private void initView(View view, Bundle bundle) {
        recyclerView = (RecyclerView) view.findViewById(R.id.team_recycler);
        swipeRefreshLayout = (SuperSwipeRefreshLayout) view.findViewById(R.id.team_refresh);
        nodata = (NoDataLayout) view.findViewById(R.id.no_data);

        t_count = (TextView) view.findViewById(R.id.team_count);
        t_txt = (TextView) view.findViewById(R.id.team_txt);
        t_btn = (TextView) view.findViewById(R.id.team_btn);
        t_search = (EditText) view.findViewById(R.id.team_search);

        // Footer views for more-available and end-reached are inflated once with no parent and
        // swapped in by initData.
        moreView = getActivity().getLayoutInflater().inflate(R.layout.item_load, null);
        endView = getActivity().getLayoutInflater().inflate(R.layout.item_end, null);

        t_btn.setOnClickListener(this);
    }


    private void init() {
        lmanager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(lmanager);

        // The inherited data, tu and sp must exist before query runs, which is why they are
        // created here ahead of query(0).
        data = new HashMap<>();
        team = new ArrayList<>();
        tu = new ToolUtil();
        sp = getContext().getSharedPreferences("UserInfo", Activity.MODE_PRIVATE);

        t_txt.setText("间接好友");

        query(0);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.team_btn) {

            // The button's label doubles as its mode: 确定 applies the typed keyword and 取消 clears
            // it. An empty box in apply mode only warns and leaves the list untouched.
            if (t_search.getText().length() == 0 && t_btn.getText().equals("确定"))
                Toast.makeText(getContext(), "请输入关键词", Toast.LENGTH_SHORT).show();
            else {

                if (t_search.getText().length() > 0 && t_btn.getText().equals("确定")) {
                    t_btn.setText("取消");
                    keyword = t_search.getText().toString();
                } else {
                    keyword = "";
                    t_search.setText("");
                    t_btn.setText("确定");
                }

                // The old rows are dropped before page 0 is requested again, so the reply replaces
                // the previous results instead of appending to them.
                recyclerView.removeAllViews();
                team.clear();
                // the adapter only exists once the first page has arrived
                if (recyclerAdapter != null)
                    recyclerAdapter.notifyDataSetChanged();

                page = 0;
                query(page);
            }
        }
    }

    /**
     * Binds each row map to item_otherteam, reading img, nam and cou. A map missing one of these
     * keys would throw on toString.
     */
    class RecyclerAdapter extends BaseRecyclerAdapter<String> {

        public RecyclerAdapter(RecyclerView rv, List<Map<String, Object>> dataList) {

            super(rv, dataList, R.layout.item_otherteam);
        }

        @Override
        public void bindConvert(final RecyclerViewHolder holder, final int position, Map<String, Object> map) {
            holder.setUrlImage(getContext(), R.id.team_img, map.get("img").toString());
            holder.setText(R.id.team_nam, map.get("nam").toString());
            holder.setText(R.id.team_count, map.get("cou").toString());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onclick.onItemViewClick(holder, position, R.id.team_layout);
                }
            });
        }

        private OnItemViewClickListener onclick = new OnItemViewClickListener() {
            @Override
            public void onItemViewClick(RecyclerViewHolder holder, int position, int vId) {
                // Opens the detail screen with the row's id as pid and distribute set to false,
                // then applies the slide_left_in and slide_left_out transition.
                intent = new Intent(getContext(), TeamDetailActivity.class);
                intent.putExtra("pid", team.get(position).get("id").toString());
                intent.putExtra("distribute", "false");
                getContext().startActivity(intent);
                ((Activity) getContext()).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            }
        };
    }

    /**
     * Reuses the shared data map, overwriting every key on each call, and passes handler and the
     * code 2, which matches the reply branch of handleMessage.
     */
    private void query(int page) {
        data.put("page", page);
        data.put("pagesize", pagesize);
        data.put("type", 0);
        data.put("id", sp.getString("id", ""));
        data.put("token", sp.getString("token", ""));
        data.put("keyword", keyword);

        tu.interquery("team/index", data, handler, 2);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending delayed refresh and load-more runnables and any undelivered replies are dropped,
        // so none of them runs against a destroyed fragment.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Runs after every accepted reply. It creates a fresh adapter over the shared list, sets the
     * empty-state view, picks the footer and re-registers the listeners, so the scroll listener is
     * replaced rather than stacked.
     */
    private void initData(List<Map<String, Object>> team, int size) {

        recyclerAdapter = new RecyclerAdapter(recyclerView, team);

        // The empty-state view depends on the whole list, so an empty later page after earlier
        // rows still keeps it hidden.
        if (team.size() == 0)
            nodata.setVisibility(View.VISIBLE);
        else
            nodata.setVisibility(View.GONE);

        recyclerView.setAdapter(recyclerAdapter);

        // An empty page means no more data. page is stepped back so that a further load-more
        // retries the same index, and the end footer is shown.
        if (size == 0) {
            page--;
            swipeRefreshLayout.setFooterView(endView);
        } else {
            swipeRefreshLayout.setFooterView(moreView);
        }

        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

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
        });

        // Restores the scroll after the adapter swap. With 10 new rows on page 2, the view returns
        // to the first fully visible item saved from the last scroll. If page 1 comes back empty,
        // page has just dropped to 0, so once the user has scrolled (lastItemPosition > 0) the
        // second branch jumps to the last row.
        if (page > 0 && size >= 1) {
            recyclerView.scrollToPosition(locationItemPosition);
        } else if (page == 0 && lastItemPosition > 0) {
            recyclerView.scrollToPosition(team.size() - 1);
        } else if (page > 0 && size == 0) {
            recyclerView.scrollToPosition(team.size() - 1);
        }

        swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                // The 100 ms delay runs the reset through the handler. lastItemPosition is zeroed
                // so that the page-0 reply does not jump to the bottom.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lastItemPosition = 0;
                        swipeRefreshLayout.setRefreshing(false);
                        team.clear();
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

        swipeRefreshLayout.setOnPushLoadMoreListener(new SuperSwipeRefreshLayout.OnPushLoadMoreListener() {
            @Override
            public void onLoadMore() {

                // Load-more goes through message 1, so the page increment and the query happen in
                // handleMessage.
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

}
