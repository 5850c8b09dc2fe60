/*
 * Shows the user's exchange records in a paged list with pull-to-refresh and push-to-load-more.
 * refreshRecord resets to page 0 and replaces the adapter data, while loadMoreRecord requests the
 * next page and appends it. Both ask for 20 entries and stop the layout's indicator when their
 * request ends. mPage is shared between the two and tracks the last page loaded. Tapping a row
 * opens the detail screen with that record passed as an extra.
 */
package cn.obranor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.obranor.app.CheckActivity;
import cn.obranor.app.R;
import cn.obranor.app.api.ApiSubscriber;
import cn.obranor.app.api.NetErrorException;
import cn.obranor.app.api.RetrofitService;
import cn.obranor.app.bean.ExchangeRecordBean;

import com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class ExchangeRecordActivity extends CheckActivity implements SuperSwipeRefreshLayout.OnPushLoadMoreListener, SuperSwipeRefreshLayout.OnPullRefreshListener {

    private SuperSwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private View moreView;
    private RecordAdapter mAdapter;
    /**
     * Index of the last page loaded, counted from 0.
     */
    private int mPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_record);
        refreshLayout = findViewById(R.id.refresh_layout);
        recyclerView = findViewById(R.id.recycler_view);
        // Inflated without a parent and handed to the layout as its load-more footer.
        moreView = getLayoutInflater().inflate(R.layout.item_load, null);

        mAdapter = new RecordAdapter();
        recyclerView.setAdapter(mAdapter);

        refreshLayout.setOnPushLoadMoreListener(this);
        refreshLayout.setOnPullRefreshListener(this);
        refreshLayout.setFooterView(moreView);

        findViewById(R.id.iv_back).setOnClickListener(v -> finish());

        refreshRecord();
    }

    private void refreshRecord() {
        // Resetting here makes a later load-more continue from page 1.
        mPage = 0;
        RetrofitService.fetchExchangeRecord(sp.getString("id", ""), sp.getString("token", ""), mPage, 20)
                .subscribeWith(new ApiSubscriber<ExchangeRecordBean>() {
                    @Override
                    protected void onFail(NetErrorException e) {
                        // On failure the existing list stays as it was; only the spinner stops.
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onNext(ExchangeRecordBean exchangeRecordBean) {
                        // A null response or list empties the adapter, because setData stores null
                        // and getItemCount then reports 0.
                        mAdapter.setData(exchangeRecordBean == null ? null : exchangeRecordBean.getList());
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void loadMoreRecord() {
        // Incremented before the request so the call asks for the next page.
        mPage++;
        RetrofitService.fetchExchangeRecord(sp.getString("id", ""), sp.getString("token", ""), mPage, 20)
                .subscribeWith(new ApiSubscriber<ExchangeRecordBean>() {
                    @Override
                    protected void onFail(NetErrorException e) {
                        // Undoing the increment lets the next push retry the same page instead of
                        // skipping it.
                        mPage--;
                        refreshLayout.setLoadMore(false);
                    }

                    @Override
                    public void onNext(ExchangeRecordBean exchangeRecordBean) {
                        mAdapter.appendData(exchangeRecordBean == null ? null : exchangeRecordBean.getList());
                        refreshLayout.setLoadMore(false);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onPushDistance(int i) {

    }

    @Override
    public void onPushEnable(boolean b) {

    }

    @Override
    public void onLoadMore() {
        loadMoreRecord();
    }

    @Override
    public void onRefresh() {
        refreshRecord();
    }

    @Override
    public void onPullDistance(int i) {

    }

    @Override
    public void onPullEnable(boolean b) {

    }


    class RecordAdapter extends RecyclerView.Adapter<RecordAdapter.RecordViewHolder> {
        private List<ExchangeRecordBean.ExchangeRecordItem> data;

        public void setData(List<ExchangeRecordBean.ExchangeRecordItem> list) {
            // Stores the given list itself rather than a copy, so later appendData calls add to
            // that list.
            data = list;
            notifyDataSetChanged();
        }

        public void appendData(List<ExchangeRecordBean.ExchangeRecordItem> list) {
            // Starts a new list when nothing was loaded yet; a null page adds nothing but still
            // refreshes the view.
            if (data == null) data = new ArrayList<>();
            if (list != null) {
                data.addAll(list);
            }
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_exchange_record, parent, false);
            return new RecordViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecordViewHolder holder, int position) {
            ExchangeRecordBean.ExchangeRecordItem item = null;
            // Positions past the end bind as "--" rows with no click action.
            if (data != null && data.size() > position) {
                item = data.get(position);
            }
            holder.tvTitle.setText(item == null ? "--" : item.getGoodsName());
            holder.tvNum.setText(item == null ? "--" : item.getExchange());
            holder.tvDate.setText(item == null ? "--" : item.getAddTime());
            // Captured as a final local for the click lambda; a null item makes the click do
            // nothing.
            final ExchangeRecordBean.ExchangeRecordItem finalItem = item;
            holder.itemView.setOnClickListener(v -> {
                if (finalItem != null) {
                    Intent intent = new Intent(ExchangeRecordActivity.this, ExchangeRecordDetailActivity.class);
                    intent.putExtra("header", "兑换记录");
                    intent.putExtra("fun", "");
                    // The record travels as a Parcelable extra under "recordItem", the key that
                    // ExchangeRecordDetailActivity reads.
                    intent.putExtra("recordItem", finalItem);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                }
            });
        }

        @Override
        public int getItemCount() {
            return data == null ? 0 : data.size();
        }

        class RecordViewHolder extends RecyclerView.ViewHolder {
            TextView tvTitle;
            TextView tvNum;
            TextView tvDate;

            public RecordViewHolder(@NonNull View itemView) {
                super(itemView);
                tvTitle = itemView.findViewById(R.id.tv_title);
                tvNum = itemView.findViewById(R.id.tv_num);
                tvDate = itemView.findViewById(R.id.tv_date);
            }
        }
    }
}
