/*
 * Lists the current user's withdrawal records, with pull-to-refresh and push-to-load-more.
 * onCreate reads the user id from preferences, sets up the header and a RecyclerView whose adapter
 * binds each record to a row, then starts the first refresh. A refresh requests page 0 and
 * replaces the adapter's rows; a load-more requests the next page and appends to them. Both share
 * the page field, which is updated before each request is sent so that a failed load-more can roll
 * it back.
 */
package cn.obranor.app.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.obranor.app.BaseActivity;
import cn.obranor.app.R;
import cn.obranor.app.adapter.NewBaseRecyclerAdapter;
import cn.obranor.app.adapter.RecyclerViewHolder;
import cn.obranor.app.api.ApiSubscriber;
import cn.obranor.app.api.NetErrorException;
import cn.obranor.app.api.RetrofitService;
import cn.obranor.app.bean.WithdrawalLogBean;
import cn.obranor.app.util.DateTimeUtil;

import com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 提现日志
 */

public class WithdrawalLogActivity extends BaseActivity {
    private RecyclerView mRecyclerView;
    private String mCurrentUserId;
    private static final int PAGE_SIZE = 30;
    /**
     * Zero-based index of the last page requested; refreshPage resets it to 0 and loadMorePage
     * advances it by one.
     */
    private int page;
    private SharedPreferences sp;
    private SuperSwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_refresh_list);
        // Must run before refreshPage at the end of onCreate, since every request reads sp and
        // mCurrentUserId.
        initData();
        initToolbar();
        mRecyclerView = (RecyclerView) findViewById(R.id.el_common_recyclerview);
        mSwipeRefreshLayout = (SuperSwipeRefreshLayout) findViewById(R.id.el_common_refresh_layout);
        mSwipeRefreshLayout.setClipToPadding(false);
        // Top padding only, with clipping to padding turned off, so rows scroll through the padded
        // strip instead of being cut at its edge.
        mSwipeRefreshLayout.setPadding(0, tu.dp2px(this, 14.0F), 0, 0);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(new NewBaseRecyclerAdapter<WithdrawalLogBean.WithdrawalLog>(mRecyclerView, new ArrayList<WithdrawalLogBean.WithdrawalLog>(), R.layout.item_withdrawal_log) {
            @Override
            public void bindConvert(RecyclerViewHolder vh, int position, WithdrawalLogBean.WithdrawalLog data) {
                vh.setText(R.id.tv_withdrawal_type, data.getTypeString());
                vh.setText(R.id.tv_withdrawal_status, data.getStateIdString());
                vh.setText(R.id.tv_withdrawal_note, "备注：" + data.getRemark());
                vh.setText(R.id.tv_withdrawal_time, DateTimeUtil.formatTimeFromMillsTimestamp(data.getAdd_timeLongMills()));
                vh.setText(R.id.tv_withdrawal_real_amount, data.getPay_price()); // 到账金额
                vh.setText(R.id.tv_withdrawal_amount, data.getPrice());
                vh.setText(R.id.tv_withdrawal_real_amount, data.getPay_price());
                vh.setText(R.id.tv_withdrawal_card, data.getCardNumberSecret());
                vh.setTextColorResource(WithdrawalLogActivity.this, R.id.tv_withdrawal_status, data.getStateIdColor());
            }
        });
        mSwipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                refreshPage();
            }

            @Override
            public void onPullDistance(int distance) {
            }

            @Override
            public void onPullEnable(boolean enable) {
            }
        });
        mSwipeRefreshLayout.setOnPushLoadMoreListener(new SuperSwipeRefreshLayout.OnPushLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMorePage();
            }

            @Override
            public void onPushDistance(int distance) {
            }

            @Override
            public void onPushEnable(boolean enable) {
            }
        });
        // refreshPage is called directly here rather than by a pull gesture, so the spinner is
        // switched on by hand; onComplete in refreshPage switches it off.
        mSwipeRefreshLayout.setRefreshing(true);
        refreshPage();
    }

    private void refreshPage() {
        int refreshPage = 0;
        page = refreshPage;
        // The token is read from preferences on every request rather than kept in a field.
        RetrofitService.getWithdrawalLog(mCurrentUserId, sp.getString("token", ""), refreshPage, PAGE_SIZE).subscribeWith(new ApiSubscriber<WithdrawalLogBean>() {
            @Override
            public void onNext(WithdrawalLogBean withdrawalLogBean) {
                List<WithdrawalLogBean.WithdrawalLog> list = withdrawalLogBean.getList();
                NewBaseRecyclerAdapter adapter = (NewBaseRecyclerAdapter) mRecyclerView.getAdapter();
                // Replaces all rows, so pages appended by earlier load-mores are dropped after a
                // refresh.
                adapter.updateData(list);
            }

            @Override
            protected void onFail(NetErrorException e) {
                Toast.makeText(WithdrawalLogActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void loadMorePage() {
        // Pre-incremented so page already names the requested page while the request is in flight;
        // the final copy lets the failure callback know which page this request asked for.
        final int loadMorePage = ++page;
        RetrofitService.getWithdrawalLog(mCurrentUserId, sp.getString("token", ""), loadMorePage, PAGE_SIZE).subscribeWith(new ApiSubscriber<WithdrawalLogBean>() {
            @Override
            public void onNext(WithdrawalLogBean withdrawalLogBean) {
                List<WithdrawalLogBean.WithdrawalLog> list = withdrawalLogBean.getList();
                NewBaseRecyclerAdapter adapter = (NewBaseRecyclerAdapter) mRecyclerView.getAdapter();
                adapter.appendData(list);
            }

            @Override
            protected void onFail(NetErrorException e) {
                // Rolls back only if nothing has moved page in the meantime. With page at 2, a
                // load-more asks for 3; if it fails while page is still 3, page returns to 2 so
                // the next push retries 3. If a refresh has reset page to 0 in between, the reset
                // is kept.
                if (page == loadMorePage) {
                    page--;
                }
                Toast.makeText(WithdrawalLogActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {
                // Ends the load-more indicator started by the push gesture.
                mSwipeRefreshLayout.setLoadMore(false);
            }
        });
    }

    private void initData() {
        // Private preferences file holding the logged-in user's id and token, both read by the
        // list requests.
        sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        mCurrentUserId = sp.getString("id", "");
    }

    private void initToolbar() {
        // The back button closes the screen; the header gets a fixed title and its right-hand item
        // is hidden.
        findViewById(R.id.el_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tvCenter = (TextView) findViewById(R.id.tv_header_center);
        tvCenter.setText("提现记录");
        View tvRight = findViewById(R.id.tv_header_right);
        tvRight.setVisibility(View.GONE);
    }
}
