/*
 * Shows the records for one user, split into two tabs whose requests to "team/transferdetails"
 * differ only in the type value: 2 for the first tab and 1 for the second. The user id arrives in
 * the launching intent and is sent as the keyword parameter. Replies reach handler as message 2,
 * which updates both tab labels with their counts, appends the page's items to record and hands
 * the list to initData to rebuild the adapter and listeners. Switching tabs clears the list and
 * restarts at page 1, while refresh and load-more reuse the current typeid.
 */
package cn.obranor.app.activity.UserCenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.obranor.app.CheckActivity;
import cn.obranor.app.R;
import cn.obranor.app.adapter.BaseRecyclerAdapter;
import cn.obranor.app.adapter.RecyclerViewHolder;
import cn.obranor.app.layout.NoDataLayout;
import cn.obranor.app.model.RecordDetail;
import cn.obranor.app.model.ReturnJson;

import com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordDetailActivity extends CheckActivity implements View.OnClickListener {
    private LinearLayoutManager lmanager;
    private RecordDetailActivity.RecyclerAdapter recyclerAdapter;
    private RecyclerView recyclerView;
    private View moreView;
    private View endView;
    private View recordl;
    private TextView recordact;
    private TextView recordunact;
    private NoDataLayout nodata;
    private List<Map<String, Object>> record;
    private SuperSwipeRefreshLayout swipeRefreshLayout;
    private int page;
    private int pagesize;
    /**
     * Type sent with every request: 2 for the record_act tab and 1 for the record_unact tab.
     * Load-more and refresh read it so they stay on the selected tab.
     */
    private int typeid;
    private String posid;
    /**
     * Screen width in pixels, used to place the tab indicator; half of it is the second tab's
     * offset.
     */
    private int sreenWidth;
    /**
     * Current horizontal offset of the indicator view, kept so the next animation starts where the
     * last one ended; it starts at 0, which matches the first tab.
     */
    private float original;
    private int lastItemPosition;
    private int locationItemPosition;
    private Intent intent;
    /**
     * Held in a field so initData can remove exactly the listener it added on the previous reply
     * before adding a new one; it is null on the first call.
     */
    private RecyclerView.OnScrollListener scrollListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_recorddetail);
        initView();
        init();
    }

    private void initView() {
        recordact = findViewById(R.id.record_act);
        recordunact = findViewById(R.id.record_unact);
        recyclerView = findViewById(R.id.record_recycler);
        swipeRefreshLayout = findViewById(R.id.record_refresh);
        moreView = getLayoutInflater().inflate(R.layout.item_load, null);
        endView = getLayoutInflater().inflate(R.layout.item_end, null);
        recordl = findViewById(R.id.record_lone);
        recordact.setOnClickListener(this);
        recordunact.setOnClickListener(this);
    }

    private void init() {
        intent = getIntent();
        // userid is the extra put by RecordActivity's row click; it selects whose records are
        // shown and is sent as keyword.
        posid = intent.getStringExtra("userid");
        sreenWidth = tu.getScreenWidth(this);
        lmanager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(lmanager);
        nodata = findViewById(R.id.no_data);
        record = new ArrayList<>();
        data = new HashMap<>();
        pagesize = 10;
        page = 1;
        // Starts on the first tab, which matches the indicator's initial offset of 0.
        typeid = 2;
        query(1, 2, true);
    }

    @Override
    public void onClick(View v) {
        // The list is cleared and page reset before the new request, so the new tab's reply starts
        // from an empty list instead of being appended to the other tab's rows.
        record.clear();
        page = 1;
        switch (v.getId()) {
            case R.id.record_act:
                typeid = 2;
                query(page, 2, true);
                recordact.setTextColor(getResources().getColor(R.color.maincolor));
                recordunact.setTextColor(getResources().getColor(R.color.c222222));
                // The indicator slides from original to the new offset, and original is then
                // updated; on a 1080-pixel-wide screen the first tab sits at 0 and the second at
                // 540.
                tu.viewanimation(recordl, original, (sreenWidth) * 1.0f / 2 * 0);
                original = (sreenWidth) * 1.0f / 2 * 0;
                break;
            case R.id.record_unact:
                typeid = 1;
                query(page, 1, true);
                recordunact.setTextColor(getResources().getColor(R.color.maincolor));
                recordact.setTextColor(getResources().getColor(R.color.c222222));
                tu.viewanimation(recordl, original, (sreenWidth) * 1.0f / 2);
                original = (sreenWidth) * 1.0f / 2;
                break;
        }
    }

    private void query(int whatpage, int whatfun, Boolean progress) {
        if (progress) {
            // Only the first load and tab switches show a dialog; refresh and load-more pass
            // false.
            dialogs = tu.ProgressDialog(RecordDetailActivity.this);
        }
        data.put("page", whatpage);
        data.put("pagesize", pagesize);
        data.put("id", userid);
        data.put("token", token);
        // type selects which tab's records are returned, and keyword carries the user id from the
        // intent; the other keys match RecordActivity's request.
        data.put("type", whatfun);
        data.put("keyword", posid);
        // Code 2 routes the reply to case 2 of handler.
        tu.interquery("team/transferdetails", data, handler, 2);
    }

    private Handler handler = new Handler(new WeakReference<>(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // 发生了未知的错误
                    Toast.makeText(RecordDetailActivity.this, R.string.app_error, Toast.LENGTH_SHORT).show();
                    if (dialogs != null) {
                        dialogs.dismiss();
                    }
                    break;
                case 1:
                    // Sent by the load-more runnable; it fetches the next page for whichever tab
                    // typeid currently names.
                    page = page + 1;
                    query(page, typeid, false);
                    break;
                case 2:
                    ReturnJson returnJson = (ReturnJson) msg.obj;
                    dialogs.dismiss();
                    boolean success = tu.checkCode(RecordDetailActivity.this, returnJson);
                    if (success) {
                        RecordDetail recordDetail = tu.fromJson(returnJson.getReturndata().toString(), RecordDetail.class);
                        // Both tab labels are rewritten on every successful reply, whichever tab
                        // was requested, with getActcount for the first tab and getCount for the
                        // second.
                        recordact.setText("已激活（" + recordDetail.getActcount() + "）");
                        recordunact.setText("未激活（" + recordDetail.getCount() + "）");
                        // Items are appended, so successive pages accumulate in record until a tab
                        // switch or refresh clears it.
                        for (int i = 0; i < recordDetail.getAryList().size(); i++) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("sn", "SN:" + recordDetail.getAryList().get(i).getPos_sn());
                            map.put("img", "http://api.shop.example/" + recordDetail.getAryList().get(i).getImage());
                            map.put("name", recordDetail.getAryList().get(i).getName());
                            record.add(map);
                        }
                        // Only this page's size is passed as count, which lets initData detect the
                        // end of the data.
                        initData(record, recordDetail.getAryList().size());
                    }
                    break;
            }
            return false;
        }
    }).get());

    private void initData(List<Map<String, Object>> view, int count) {
        // A fresh adapter over the full list is set on every reply, which is why the saved scroll
        // position is restored below.
        recyclerAdapter = new RecordDetailActivity.RecyclerAdapter(recyclerView, view);
        if (view.size() == 0) {
            nodata.setVisibility(View.VISIBLE);
        } else {
            nodata.setVisibility(View.GONE);
        }
        recyclerView.setAdapter(recyclerAdapter);
        // An empty page undoes the increment so the next load-more retries the same page; for
        // example, if page 4 is empty, page becomes 3 and the next push asks for 4 again. If the
        // first page is empty, page drops to 0.
        if (count == 0) {
            page -= 1;
            swipeRefreshLayout.setFooterView(endView);
        } else {
            swipeRefreshLayout.setFooterView(moreView);
        }
        // Removing the previous listener keeps exactly one scroll listener attached, however many
        // pages have loaded.
        recyclerView.removeOnScrollListener(scrollListener);
        scrollListener = new RecyclerView.OnScrollListener() {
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
        };
        recyclerView.addOnScrollListener(scrollListener);
        //有新数据时，定位到之前第一个完全显示的位置
        if (page > 0 && count >= 1) {
            // A non-empty page restores the first fully visible row seen before the adapter was
            // replaced.
            recyclerView.scrollToPosition(locationItemPosition);
        } else if (page == 0 && lastItemPosition > 0) {
            //否则定位到最后一项
            recyclerView.scrollToPosition(view.size() - 1);
        } else if (page > 0 && count == 0) {
            // A later empty page scrolls to the last row so the end footer shows; the page == 0
            // branch above handles an empty first page.
            recyclerView.scrollToPosition(view.size() - 1);
        }
        //下拉刷新
        swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                // After a one-second delay the list is emptied and page 1 of the current tab is
                // refetched; notifyDataSetChanged clears the rows before the reply arrives.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Reset so a stale position cannot send the list to its last row after the
                        // refresh.
                        lastItemPosition = 0;
                        //停止刷新
                        swipeRefreshLayout.setRefreshing(false);
                        // view is the same list object as the record field, so this empties the
                        // activity's list too.
                        view.clear();
                        recyclerAdapter.notifyDataSetChanged();
                        page = 1;
                        query(page, typeid, false);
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
                // Load-more only sends message 1 after a one-second delay; handler does the page
                // increment and the request.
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

    /**
     * Rows in this list are display-only; no click listener is set on them.
     */
    class RecyclerAdapter extends BaseRecyclerAdapter<String> {

        public RecyclerAdapter(RecyclerView recyclerView, List<Map<String, Object>> datas) {
            super(recyclerView, datas, R.layout.item_recorddetail);
        }

        @Override
        public void bindConvert(final RecyclerViewHolder holder, final int position, Map<String, Object> _data) {
            // The keys img, sn and name come from the maps built in case 2 of handler, and the sn
            // value already carries its SN: prefix.
            holder.setUrlImage(RecordDetailActivity.this, R.id.record_img, _data.get("img").toString());
            holder.setText(R.id.record_sn, _data.get("sn").toString());
            holder.setText(R.id.record_name, _data.get("name").toString());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending messages on handler are dropped so a late reply or load-more message is not
        // handled after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
