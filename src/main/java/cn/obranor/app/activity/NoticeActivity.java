/*
 * Shows the user's notices in a paged list with pull-to-refresh and opens a notice's detail screen
 * on tap. query sends a page request, and the handler's what 2 branch turns each returned notice
 * into a map, appends it to the notice list and calls initData. initData rebuilds the adapter over
 * the whole list, picks the end or load-more footer, re-registers the scroll listener and scrolls
 * to keep the reader's place. A pull clears the list and restarts at page 0, and a push sends what
 * 1, which advances page and queries again.
 */
package cn.obranor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.obranor.app.CheckActivity;
import cn.obranor.app.R;
import cn.obranor.app.adapter.BaseRecyclerAdapter;
import cn.obranor.app.adapter.RecyclerViewHolder;
import cn.obranor.app.layout.NoDataLayout;
import cn.obranor.app.model.Notice;
import cn.obranor.app.model.ReturnJson;

import com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoticeActivity extends CheckActivity {

    /**
     * Every loaded page is appended here. The adapter and the tap handler both index into this
     * same list, so a row position maps straight to its notice.
     */
    private List<Map<String, Object>> notice;

    private RecyclerView recyclerView;
    private RecyclerAdapter recyclerAdapter;
    private SuperSwipeRefreshLayout swipeRefreshLayout;
    private View moreView;
    private View endView;
    /**
     * Page index of the last request, starting at 0; it is stepped back after an empty page so the
     * next load-more asks for that page again.
     */
    private int page;
    private int pagesize;

    private NoDataLayout nodata;
    /**
     * Both are recorded when scrolling changes state: the last visible row and the first fully
     * visible one. initData uses them to choose where to scroll after a reload.
     */
    private int lastItemPosition;
    private int locationItemPosition;
    private LinearLayoutManager lmanager;
    private RecyclerView.OnScrollListener scrollListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_notice);
        initView();
        init();
    }

    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.notice_recycler);
        swipeRefreshLayout = (SuperSwipeRefreshLayout) findViewById(R.id.notice_refresh);
        nodata = (NoDataLayout) findViewById(R.id.no_data);
        // Both footers are inflated once here and swapped into the refresh layout by initData.
        moreView = getLayoutInflater().inflate(R.layout.item_load, null);
        endView = getLayoutInflater().inflate(R.layout.item_end, null);
    }

    private void init() {
        lmanager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(lmanager);
        //加载公告
        notice = new ArrayList<Map<String, Object>>();
        // The inherited request map is created once and reused, because query clears it before
        // each request; page has not been set and so requests page 0 first.
        data = new HashMap<String, Object>();
        pagesize = 10;
        query(0);
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(NoticeActivity.this, R.string.app_error, Toast.LENGTH_SHORT).show();
                    break;
                // Load-more trigger. It requests the page after the current one.
                case 1:
                    page++;
                    query(page);
                    break;
                case 2:
                    ReturnJson jn = (ReturnJson) msg.obj;
                    if (tu.checkCode(NoticeActivity.this, jn)) {
                        // The local notice hides the list field, which is why the list is reached
                        // as NoticeActivity.this.notice. Each item becomes a map with the six keys
                        // the adapter and tap handler read.
                        Notice notice = tu.fromJson(jn.getReturndata().toString(), Notice.class);
                        for (int i = 0; i < notice.getAryList().size(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("id", notice.getAryList().get(i).getId());
                            map.put("type", notice.getAryList().get(i).getType());
                            map.put("addtime", notice.getAryList().get(i).getAddtime());
                            map.put("title", notice.getAryList().get(i).getTitle());
                            map.put("status", notice.getAryList().get(i).getStatus());
                            map.put("notice", notice.getAryList().get(i).getNotice());
                            NoticeActivity.this.notice.add(map);
                        }
                        // The count passed is this page's item count, not the list total; zero
                        // marks the end of the data.
                        initData(NoticeActivity.this.notice, notice.getAryList().size());
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * Here data is the accumulated notice list, hiding the inherited request map of the same name,
     * so clearing it on refresh empties the notice list itself.
     */
    private void initData(final List<Map<String, Object>> data, int size) {
        recyclerAdapter = new NoticeActivity.RecyclerAdapter(recyclerView, data);
        if (data.size() == 0) {
            nodata.setVisibility(View.VISIBLE);
        } else {
            nodata.setVisibility(View.GONE);
        }
        recyclerView.setAdapter(recyclerAdapter);

        // Example with pagesize 10: page 0 loads, a load-more makes page 1, and if that comes back
        // empty page returns to 0 and the end footer shows. If the very first page is empty, page
        // drops to -1 and the next load-more asks for page 0 again.
        if (size == 0) {
            page--;
            swipeRefreshLayout.setFooterView(endView);
        } else {
            swipeRefreshLayout.setFooterView(moreView);
        }

        //记录滚动位置
        if (scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        // The old listener is removed first, since initData runs after every page and listeners
        // would otherwise pile up.
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    //通过LayoutManager找到当前显示的最后的item的position
                    lastItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    locationItemPosition = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        //定位控制
        if (page > 0 && size >= 1) { //视图定位正在刷新的第一条数据
            // Example: page 1 adds 10 rows to the first 10, and the view returns to the first
            // fully visible row recorded at the last scroll stop.
            recyclerView.scrollToPosition(locationItemPosition);
        } else if (page == 0 && lastItemPosition > 0) { //视图显示第1页时定位到最后一条数据
            // Reached when an empty load-more put page back to 0 after the user had scrolled; with
            // 10 rows it jumps to index 9.
            recyclerView.scrollToPosition(data.size() - 1);
        } else if (page > 0 && size == 0) //视图定位最后1条数据
            recyclerView.scrollToPosition(data.size() - 1);
        swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                // Runs 100 ms after the pull. Resetting lastItemPosition keeps the page-0 branch
                // from jumping to the end of the reloaded list, and the emptied list is shown
                // before page 0 is fetched again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lastItemPosition = 0;
                        swipeRefreshLayout.setRefreshing(false);
                        data.clear();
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
                // Load-more does not query here; it posts what 1 so the handler advances page and
                // queries.
                new Handler().postDelayed(new Runnable() {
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

    /**
     * The page argument hides the field, which only the handler and refresh change. The user id
     * and token go with every request, and the reply comes back to handler as what 2.
     */
    private void query(int page) {
        data.clear();
        data.put("page", page);
        data.put("pagesize", pagesize);
        data.put("id", userid);
        data.put("token", sp.getString("token", ""));
        tu.interquery("system/notice", data, handler, 2);
    }

    /**
     * Binds each notice map to a row with its time, title, text and status image, and routes row
     * taps to onclick.
     */
    class RecyclerAdapter extends BaseRecyclerAdapter<String> {

        public RecyclerAdapter(RecyclerView recyclerView, List<Map<String, Object>> datas) {
            super(recyclerView, datas, R.layout.item_main_notice);
        }

        @Override
        public void bindConvert(RecyclerViewHolder holder, final int position, Map<String, Object> data) {
            holder.setText(R.id.notice_time, data.get("addtime").toString());
            holder.setText(R.id.notice_til, data.get("title").toString());
            holder.setText(R.id.notice_detail, data.get("notice").toString());
            // Only status "0" shows the notice image; a reused row of another status has it cleared.
            if (data.get("status").toString().equals("0"))
                holder.setBitmapImage(R.id.notice_img, R.mipmap.notice);
            else
                holder.setBitmapImage(R.id.notice_img, 0);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The view id passed marks the tap as a row tap, the only kind onclick acts
                    // on.
                    onclick.onItemViewClick(holder, position, R.id.notice_layout);
                }
            });

        }

        private OnItemViewClickListener onclick = new OnItemViewClickListener() {
            @Override
            public void onItemViewClick(RecyclerViewHolder holder, int position, int viewType) {
                if (viewType == R.id.notice_layout) {
                    Intent intent = new Intent(getBaseContext(), NoticeDetailActivity.class);
                    intent.putExtra("header", "消息详情");
                    intent.putExtra("fun", "");
                    // The id is read from the activity's list at the tapped position, which
                    // matches the row because the adapter is built over that same list.
                    intent.putExtra("id", notice.get(position).get("id").toString());
                    intent.putExtra("back", "close");
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                }

            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops messages still queued on the handler, such as a pending reply or load-more, so
        // they are not handled after the screen is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

}
