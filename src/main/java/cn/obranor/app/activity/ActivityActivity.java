/*
 * Shows the signed-in partner's articles as a paged, scrollable list with pull-to-refresh and
 * push-to-load-more. Each query posts the page number, page size, user id and stored token to
 * "partner/article_list", and the handler's case 2 turns the reply into maps appended to the
 * shared activity list. After each page, initData rebuilds the adapter over the whole list, picks
 * the footer, restores the scroll position and rebinds the swipe listeners. Tapping an item sets
 * its state to "0", posts a MessageEvent once no item is left with state "1", and opens its url in
 * CourseDetailActivity when there is one.
 */
package cn.obranor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.obranor.app.CheckActivity;
import cn.obranor.app.MessageEvent;
import cn.obranor.app.R;
import cn.obranor.app.adapter.BaseRecyclerAdapter;
import cn.obranor.app.adapter.RecyclerViewHolder;
import cn.obranor.app.layout.NoDataLayout;
import cn.obranor.app.model.Article;
import cn.obranor.app.model.ReturnJson;

import com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ActivityActivity extends CheckActivity {
    private SuperSwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager lmanager;
    private NoDataLayout nodata;
    private RecyclerAdapter recyclerAdapter;
    /**
     * Footer views swapped in by initData: moreView while pages keep returning items, endView once
     * a page returns none.
     */
    private View endView,moreView;
    /**
     * Every loaded row, page after page; the same list is handed to the adapter and is cleared on
     * pull-to-refresh.
     */
    private List<Map<String,Object>> activity;
    /**
     * lastItemPosition and locationItemPosition are recorded on each scroll-state change and used
     * by initData to restore the scroll; page is the last page requested, pagesize is fixed at 10.
     */
    private int lastItemPosition,locationItemPosition,page,pagesize;

    /**
     * Runs on the main thread: case 0 reports an error, case 1 requests the next page, and case 2
     * parses a page reply and redraws the list.
     */
    private Handler handler = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(ActivityActivity.this, R.string.app_error, Toast.LENGTH_SHORT).show();
                    break;
                case 1://上刷新加载数据
                    page++;
                    query(page, false);
                    break;
                case 2:
                    final ReturnJson json = (ReturnJson) msg.obj;
                    // Closes the progress dialog opened by the first query; later queries pass
                    // false and open none.
                    dialogs.dismiss();
                    if (tu.checkCode(ActivityActivity.this, json)) {
                        final Article article = tu.fromJson(json.getReturndata().toString(), Article.class);
                        for (int m = 0; m < article.getAryList().size(); m++) {
                            Map<String, Object> map = new HashMap<>();
                            String add_time = article.getAryList().get(m).getAdd_time();
                            // Drops the first five characters of the add time, so a 16-character
                            // value keeps its last 11.
                            map.put("addtime", add_time.substring(5, add_time.length()));
                            map.put("title", article.getAryList().get(m).getArticle_title());
                            map.put("content", article.getAryList().get(m).getArticle_content());
                            map.put("id", article.getAryList().get(m).getId());
                            map.put("state", article.getAryList().get(m).getState_id());
                            map.put("url", article.getAryList().get(m).getUrl());
                            activity.add(map);
                        }
                        // Passes the whole accumulated list plus the count of items in this page
                        // only, which initData uses to tell whether paging has ended.
                        initData(activity, article.getAryList().size());
                    }
                    break;

            }
            return false;
        }
    }).get());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_activity);

        initView();
        init();
    }

    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.activity_recycler);
        swipeRefreshLayout = (SuperSwipeRefreshLayout) findViewById(R.id.activity_refresh);
        moreView = getLayoutInflater().inflate(R.layout.item_load, null);
        endView = getLayoutInflater().inflate(R.layout.item_end, null);
    }

    private void init() {
        lmanager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(lmanager);
        nodata = findViewById(R.id.no_data);
        activity = new ArrayList<>();
        data = new HashMap<>();
        pagesize = 10;
        page = 1;
        // The first page shows a progress dialog; refresh and load-more requests do not.
        query(1, true);
    }

    /**
     * Reuses the inherited data map, so each call overwrites the previous page and token values.
     */
    private void query(int page, Boolean open) {
        if (open) {
            dialogs = tu.ProgressDialog(ActivityActivity.this);
        }
        data.put("page", page);
        data.put("pagesize", pagesize);
        data.put("id", userid);
        data.put("token", sp.getString("token", ""));
        // The 2 matches the handler case that parses the article list.
        tu.interquery("partner/article_list", data, handler, 2);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued messages so a reply or load-more trigger arriving after destroy does not
        // touch the views.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Called after every page, so it rebuilds the adapter, the scroll listener and both swipe
     * listeners each time.
     */
    private void initData(final List<Map<String, Object>> data, final int size) {
        recyclerAdapter = new RecyclerAdapter(recyclerView, data);
        if (data.size() == 0) {
            nodata.setVisibility(View.VISIBLE); //显示数据为零界面
        } else {
            nodata.setVisibility(View.GONE);
        }
        recyclerView.setAdapter(recyclerAdapter);
        // An empty page moves page back by one, so the next load-more asks for the same page
        // again; for example, page 3 returns nothing, page becomes 2, and the next push requests 3
        // again.
        if (size == 0) {
            page--;
            swipeRefreshLayout.setFooterView(endView);
        } else {
            swipeRefreshLayout.setFooterView(moreView);
        }
        // Clears the listener added by the previous page so only one listener updates the
        // positions.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    // Last visible and first fully visible positions; they are read only by the
                    // scroll restore on the next call.
                    lastItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    locationItemPosition = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
                }
            }
        });

        // A page with items returns to where the user was; an empty first page (page decremented
        // to 0) or an empty later page jumps to the last row.
        if (page > 0 && size >= 1) {
            recyclerView.scrollToPosition(locationItemPosition);
        } else if (page == 0 && lastItemPosition > 0) {
            // Reached when the first page came back empty after the user had scrolled.
            recyclerView.scrollToPosition(data.size() - 1);
        } else if (page > 0 && size == 0) {
            recyclerView.scrollToPosition(data.size() - 1);
        }
        swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                // The one-second delay lets the refresh animation show before the list is cleared
                // and page 1 is requested.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lastItemPosition = 0;
                        swipeRefreshLayout.setRefreshing(false);
                        // data is the activity list, so clearing it empties the rows the next page
                        // is appended to.
                        data.clear();
                        recyclerAdapter.notifyDataSetChanged();
                        page = 1;
                        // Only this path resets page to 1; load-more keeps increasing it.
                        query(page, false);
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
                // After a one-second delay, stops the footer spinner and lets handler case 1
                // increment page and query.
                new Handler().postDelayed(new Runnable() {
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

    /**
     * Binds each map from the activity list into item_activity rows.
     */
    class RecyclerAdapter extends BaseRecyclerAdapter<String> {

        public RecyclerAdapter(RecyclerView recyclerView, List<Map<String, Object>> data) {
            super(recyclerView, data, R.layout.item_activity);
        }

        @Override
        public void bindConvert(RecyclerViewHolder holder, final int position, Map<String, Object> item) {
            holder.setText(R.id.notice_til, item.get("title").toString());
            // Turns literal backslash-n sequences in the content into real line breaks.
            holder.setText(R.id.notice_detail, item.get("content").toString().replace("\\n","\n"));
            holder.setText(R.id.notice_time, item.get("addtime").toString());
            // Recycled holders may keep the colour set for an earlier row, so the title colour is
            // reset before state "1" rows are recoloured.
            holder.resetTextColor(R.id.notice_til);
            if (item.get("state").toString().equals("1")) {
                holder.setTextColor(ActivityActivity.this, R.id.notice_til, R.color.c000000);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Always passes notice_layout, so the listener's only branch runs on every
                    // tap.
                    onclick.onItemViewClick(holder, position, R.id.notice_layout);
                }
            });
        }

        private BaseRecyclerAdapter.OnItemViewClickListener onclick = new BaseRecyclerAdapter.OnItemViewClickListener() {
            @Override
            public void onItemViewClick(RecyclerViewHolder holder, int position, int resourceId) {
                String url ="";
                if (resourceId == R.id.notice_layout) {
                    // Marks the tapped row so it is no longer drawn with the state "1" colour.
                    activity.get(position).put("state","0");
                    boolean istrue = true;
                    for (int i = 0; i < activity.size(); i++) {
                        if (activity.get(i).get("state").equals("1")) {
                            istrue = false;
                            break;
                        }
                    }
                    // Tells other EventBus subscribers only when no row has state "1" left.
                    if (istrue){
                        EventBus.getDefault().post(new MessageEvent("activity"));
                    }
                    recyclerAdapter.notifyDataSetChanged();
                    // Reattaching the adapter redraws the rows, which also scrolls the list back
                    // to its top.
                    recyclerView.setAdapter(recyclerAdapter);
                    if (activity.get(position).get("url") != null) {
                        url = activity.get(position).get("url").toString();
                    }

                    // Rows with a null or empty url stay on this screen after being marked.
                    if (!TextUtils.isEmpty(url)) {
                        Intent intent = new Intent(ActivityActivity.this, CourseDetailActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("header", activity.get(position).get("title").toString() );
                        intent.putExtra("fun", "");
                        intent.putExtra("back","close");
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    }
                }

            }
        };
    }
}
