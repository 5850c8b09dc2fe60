/*
 * Shows a paged list of transfer records fetched from the "team/transfer" endpoint, with
 * pull-to-refresh and push-to-load-more. query sends a request whose reply comes back to handler
 * as message 2. The handler appends each returned item as a map to recordlist and calls initData,
 * which rebuilds the adapter over the whole accumulated list, swaps the footer and rewires the
 * scroll and refresh listeners. The page counter, recordlist and the two saved scroll positions
 * are shared by the handler, initData and the delayed refresh and load-more runnables. Tapping a
 * row opens RecordDetailActivity with that row's user id.
 */
package cn.obranor.app.activity.UserCenter;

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
import cn.obranor.app.model.Record;
import cn.obranor.app.model.ReturnJson;

import com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordActivity extends CheckActivity {
    private LinearLayoutManager lmanager;
    private RecordActivity.RecyclerAdapter recyclerAdapter;
    private RecyclerView recyclerView;
    private View moreView;
    private View endView;
    private NoDataLayout nodata;
    private List<Map<String, Object>> recordlist;
    private SuperSwipeRefreshLayout swipeRefreshLayout;
    /**
     * Number of the last page requested; it starts at 1, is raised by load-more and lowered again
     * when a page comes back empty, so it can reach 0 if the first page is empty.
     */
    private int page;
    private int pagesize;
    /**
     * Both positions are captured by the scroll listener whenever the scroll state changes, and
     * initData reads them to decide where to scroll after the adapter is rebuilt.
     */
    private int lastItemPosition;
    private int locationItemPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_record);
        initView();
        init();
    }

    private void initView() {
        recyclerView = findViewById(R.id.record_recycler);
        swipeRefreshLayout = findViewById(R.id.record_refresh);
        // The loading and end views are inflated once without a parent and swapped in as the
        // refresh layout's footer, depending on whether the last page had items.
        moreView = getLayoutInflater().inflate(R.layout.item_load, null);
        endView = getLayoutInflater().inflate(R.layout.item_end, null);
    }

    private void init() {
        lmanager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(lmanager);
        nodata = findViewById(R.id.no_data);
        recordlist = new ArrayList<>();
        // data is an inherited map reused by every query call; each call overwrites the same keys
        // rather than building a new request map.
        data = new HashMap<>();
        pagesize = 10;
        page = 1;
        // Only this first load shows the progress dialog; refresh and load-more pass false and
        // rely on the refresh layout's own indicator.
        query(1, true);
    }

    private void query(int whatpage, Boolean progress) {
        if (progress) {
            dialogs = tu.ProgressDialog(RecordActivity.this);
        }
        data.put("page", whatpage);
        data.put("pagesize", pagesize);
        data.put("id", userid);
        data.put("token", token);
        // The last argument 2 is the message code the reply arrives with, which routes it to case
        // 2 of handler.
        tu.interquery("team/transfer", data, handler, 2);
    }

    private Handler handler = new Handler(new WeakReference<>(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // 发生了未知的错误
                    if (dialogs != null) {
                        dialogs.dismiss();
                    }
                    Toast.makeText(RecordActivity.this, R.string.app_error, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    // Message 1 is sent by the load-more runnable; it advances to the next page
                    // and fetches it without a dialog.
                    page = page + 1;
                    query(page, false);
                    break;
                case 2:
                    ReturnJson returnJson = (ReturnJson) msg.obj;
                    dialogs.dismiss();
                    // checkCode decides whether the reply counts as successful; on failure nothing
                    // is appended and the list stays as it was.
                    boolean success = tu.checkCode(RecordActivity.this, returnJson);
                    if (success) {
                        Record record = tu.fromJson(returnJson.getReturndata().toString(), Record.class);
                        // Each returned item becomes one map keyed by the names that bindConvert
                        // and the click listener read; items are appended, so pages accumulate in
                        // recordlist until a refresh clears it.
                        for (int i = 0; i < record.getAryList().size(); i++) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("count", record.getAryList().get(i).getCount());
                            map.put("id", record.getAryList().get(i).getUserid());
                            map.put("tel", record.getAryList().get(i).getTelephone());
                            map.put("name", record.getAryList().get(i).getName());
                            // The image field is treated as a path and prefixed with the API host
                            // to form a full URL.
                            map.put("img", "http://api.shop.example/" + record.getAryList().get(i).getImage());
                            recordlist.add(map);
                        }
                        // count is the size of this page only, not of the whole list, so initData
                        // can tell an empty page from an empty list.
                        initData(recordlist, record.getAryList().size());
                    }
                    break;
            }
            return false;
        }
    }).get());

    private void initData(List<Map<String, Object>> view, int count) {
        // A new adapter is built over the same accumulated list on every reply; setting it puts
        // the RecyclerView back at the top, which is why the scroll position is restored further
        // down.
        recyclerAdapter = new RecordActivity.RecyclerAdapter(recyclerView, view);
        if (view.size() == 0) {
            nodata.setVisibility(View.VISIBLE);
        } else {
            nodata.setVisibility(View.GONE);
        }
        recyclerView.setAdapter(recyclerAdapter);
        // An empty page rolls page back so the next load-more asks for the same page number again;
        // for example, if page 3 returns nothing, page becomes 2 and the next push requests 3 once
        // more.
        if (count == 0) {
            page -= 1;
            swipeRefreshLayout.setFooterView(endView);
        } else {
            swipeRefreshLayout.setFooterView(moreView);
        }
        // Existing scroll listeners are cleared first because initData runs on every reply and
        // would otherwise stack one listener per page.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
                    //记录最后一个可见项和第一个完全显示项的位置
                    lastItemPosition = linearManager.findLastVisibleItemPosition();
                    locationItemPosition = linearManager.findFirstCompletelyVisibleItemPosition();
                }
            }
        });
        //有新数据时，定位到之前第一个完全显示的位置
        if (page > 0 && count >= 1) {
            // After a non-empty page the view returns to the first fully visible row recorded
            // before the reload, so appending page 2 keeps the reader where they were.
            recyclerView.scrollToPosition(locationItemPosition);
        } else if (page == 0 && lastItemPosition > 0) {
            //否则定位到最后一项
            recyclerView.scrollToPosition(view.size() - 1);
        } else if (page > 0 && count == 0) {
            // Reached when a later page comes back empty after the rollback: the list jumps to its
            // last row so the end footer is in view. The page == 0 branch above covers an empty
            // first page with a recorded scroll position.
            recyclerView.scrollToPosition(view.size() - 1);
        }
        //下拉刷新
        swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh work waits one second; notifyDataSetChanged runs before the new
                // request, so the old rows disappear while page 1 is refetched.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Reset so a stale position cannot send the list to its last row after the
                        // refresh.
                        lastItemPosition = 0;
                        //停止刷新
                        swipeRefreshLayout.setRefreshing(false);
                        // view is the same list object as recordlist, so this also empties the
                        // list that the click listener indexes.
                        view.clear();
                        recyclerAdapter.notifyDataSetChanged();
                        page = 1;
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
        //上拉加载
        swipeRefreshLayout.setOnPushLoadMoreListener(new SuperSwipeRefreshLayout.OnPushLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more does not query directly; after a one-second delay it sends message 1,
                // so the page increment and request happen in handler.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //停止加载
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

    class RecyclerAdapter extends BaseRecyclerAdapter<String> {

        public RecyclerAdapter(RecyclerView recyclerView, List<Map<String, Object>> datas) {
            super(recyclerView, datas, R.layout.item_record);
        }

        @Override
        public void bindConvert(final RecyclerViewHolder holder, final int position, Map<String, Object> _data) {
            // Each map must contain img, count, tel and name, as built in case 2 of handler,
            // because toString is called on every value read here.
            holder.setUrlImage(RecordActivity.this, R.id.record_img, _data.get("img").toString());
            holder.setText(R.id.record_count, _data.get("count").toString());
            holder.setText(R.id.record_tel, "手机号：" + _data.get("tel").toString());
            holder.setText(R.id.record_name, _data.get("name").toString());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is the adapter position captured when this row was bound; it
                    // indexes recordlist directly because the adapter wraps that same list.
                    onclick.onItemViewClick(holder, position, R.id.record_layout);
                }
            });
        }

        private BaseRecyclerAdapter.OnItemViewClickListener onclick = new BaseRecyclerAdapter.OnItemViewClickListener() {
            @Override
            public void onItemViewClick(RecyclerViewHolder holder, int postion, int id) {
                switch (id) {
                    case R.id.record_layout:
                        Intent intent = new Intent(RecordActivity.this, RecordDetailActivity.class);
                        intent.putExtra("header", "划拨明细");
                        // The row's user id is passed as userid, which RecordDetailActivity sends
                        // as the keyword of its own query.
                        intent.putExtra("userid", recordlist.get(postion).get("id").toString());
                        intent.putExtra("fun", "");
                        intent.putExtra("back", "close");
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_left_in,
                                R.anim.slide_left_out);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending messages on handler are dropped so a late reply or load-more message is not
        // handled after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
