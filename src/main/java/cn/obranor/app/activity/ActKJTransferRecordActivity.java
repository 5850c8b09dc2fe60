/*
 * Shows a paginated list of transfer records with pull-to-refresh and push-to-load-more, and lets
 * a row open the dialer for the partner's phone number. refreshData resets mPage to 0 so the
 * adapter's data is replaced, while loadMoreData keeps mPage so records are appended. Both call
 * fetchRecord, whose single callback picks its path from isLoadMore. mPage advances only after a
 * non-empty page, and the footer changes only on load-more responses.
 */
package cn.obranor.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import cn.obranor.app.CheckActivity;
import cn.obranor.app.R;
import cn.obranor.app.adapter.ActKJTransferRecordAdapter;
import cn.obranor.app.api.ApiSubscriber;
import cn.obranor.app.api.NetErrorException;
import cn.obranor.app.api.RetrofitService;
import cn.obranor.app.bean.TransferRecordInfo;

import com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout;

import java.util.ArrayList;

public class ActKJTransferRecordActivity extends CheckActivity implements SuperSwipeRefreshLayout.OnPullRefreshListener, SuperSwipeRefreshLayout.OnPushLoadMoreListener, ActKJTransferRecordAdapter.OnItemViewClickListener {

    RecyclerView mRecyclerView;
    SuperSwipeRefreshLayout mRefreshLayout;
    ActKJTransferRecordAdapter mAdapter;

    /**
     * Index of the next page; it rises only when a response carries records, so an empty or failed
     * load-more repeats the same page.
     */
    private int mPage = 0;
    private boolean isLoadMore, isRefresh;
    /**
     * moreView is shown after a non-empty load-more and endView after an empty one.
     */
    private View moreView, endView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_kj_transfer_record);
        mRecyclerView = findViewById(R.id.recycler_view);
        mRefreshLayout = findViewById(R.id.refresh_layout);
        moreView = getLayoutInflater().inflate(R.layout.item_load, null);
        endView = getLayoutInflater().inflate(R.layout.item_end, null);
        mAdapter = new ActKJTransferRecordAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mRefreshLayout.setOnPushLoadMoreListener(this);
        mRefreshLayout.setOnPullRefreshListener(this);
        mAdapter.setOnItemViewClickListener(this);
        // Called after the listeners and adapter are set, so the first response has somewhere to
        // go.
        refreshData();
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        isRefresh = true;
        isLoadMore = false;
        mPage = 0;
        fetchRecord();
    }

    /**
     * 下一页
     */
    private void loadMoreData() {
        isRefresh = false;
        isLoadMore = true;
        fetchRecord();
    }

    /**
     * 获取划拨资格记录
     */
    private void fetchRecord() {
        // Requests 20 records per page at mPage.
        RetrofitService.fetchTransferRecord(userid, token, mPage, 20)
                .subscribeWith(new ApiSubscriber<TransferRecordInfo>() {
                    @Override
                    protected void onFail(NetErrorException e) {
                        // Stops whichever indicator this request started and leaves the current
                        // data as it is.
                        if (isLoadMore)
                            mRefreshLayout.setLoadMore(false);
                        else
                            mRefreshLayout.setRefreshing(false);
                        isLoadMore = false;
                        isRefresh = false;
                        Toast.makeText(ActKJTransferRecordActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(TransferRecordInfo info) {
                        if (isLoadMore) {
                            // The footer is updated only on load-more; after a refresh it keeps
                            // whatever footer was set before.
                            if (info == null || info.getArylist() == null || info.getArylist().size() <= 0) {
                                mRefreshLayout.setFooterView(endView);
                            } else {
                                mRefreshLayout.setFooterView(moreView);
                            }
                            mRefreshLayout.setLoadMore(false);
                            // A null response is treated as an empty list, while a null arylist is
                            // handed to the adapter as it is.
                            mAdapter.appendData(info == null ? new ArrayList<>() : info.getArylist());
                        } else {
                            mRefreshLayout.setRefreshing(false);
                            mAdapter.setData(info == null ? new ArrayList<>() : info.getArylist());
                        }
                        // If a refresh returns 20 records, mPage becomes 1. If a later load-more
                        // returns none, mPage stays 1 and the end footer shows.
                        if (info != null && info.getArylist() != null && info.getArylist().size() > 0) {
                            mPage++;
                        }
                        isLoadMore = false;
                        isRefresh = false;
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onRefresh() {
        refreshData();
    }

    @Override
    public void onLoadMore() {
        loadMoreData();
    }

    @Override
    public void onCallPhoneClick(TransferRecordInfo.RecordBean data) {
        if (data == null) return;
        // An empty or null number shows a toast instead of opening an empty dialer.
        if (TextUtils.isEmpty(data.getPartnerTelephone())){
            Toast.makeText(this, "电话号码不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + data.getPartnerTelephone())); //填写电话号码
        startActivity(intent);
    }

    /**
     * The empty callbacks here and below are required by the refresh-layout listener interfaces.
     */
    @Override
    public void onPullDistance(int distance) {

    }

    @Override
    public void onPullEnable(boolean enable) {

    }

    @Override
    public void onPushDistance(int distance) {

    }

    @Override
    public void onPushEnable(boolean enable) {

    }
}
