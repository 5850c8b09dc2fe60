/*
 * Lists the current user's payment records, with pull-to-refresh and push-to-load-more paging. The
 * user id is read from the UserInfo preferences. refreshPage fetches page 1 and replaces the
 * adapter data, while loadMorePage fetches the next page and appends it. Both paths share the page
 * counter: refresh resets it to 1, and a failed load-more rolls it back. Each row shows the bank
 * message, date, time, amount and a coloured status label.
 */
package cn.obranor.app.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import cn.obranor.app.bean.PayLog;
import cn.obranor.app.util.DateTimeUtil;

import com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class PayLogActivity extends BaseActivity {
    private SharedPreferences sp;
    private RecyclerView mRecyclerView;
    private String mCurrentUserId;
    /**
     * The last page requested; only refreshPage resets it and only loadMorePage changes it.
     */
    private int page;//分页
    private SuperSwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_refresh_list);
        initToolbar();
        mRecyclerView = findViewById(R.id.el_common_recyclerview);
        mSwipeRefreshLayout = findViewById(R.id.el_common_refresh_layout);
        mSwipeRefreshLayout.setClipToPadding(false);
        // With clipping to padding off, the list keeps a 14 dp top gap but can still scroll into
        // it.
        mSwipeRefreshLayout.setPadding(0, tu.dp2px(this, 14), 0, 0);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(PayLogActivity.this));
        // Starts with an empty list; rows arrive from refreshPage and loadMorePage.
        mRecyclerView.setAdapter(new NewBaseRecyclerAdapter<PayLog>(mRecyclerView, new ArrayList<PayLog>(), R.layout.item_pay_log) {
            @Override
            public void bindConvert(RecyclerViewHolder holder, int position, PayLog payLog) {
                String date = DateTimeUtil.formatDateFromSecondTimestamp(payLog.getOrderTime());
                String time = DateTimeUtil.formatTimeFromSecondTimestamp(payLog.getOrderTime());
                holder.setText(R.id.tv_pay_log_bank, payLog.getBankName());
                holder.setText(R.id.tv_pay_log_date, date);
                holder.setText(R.id.tv_pay_log_time, time);
                holder.setText(R.id.tv_pay_log_amount, payLog.getOrderAmount().toPlainString());
                holder.setText(R.id.tv_pay_log_bank, payLog.createUIBankMessage());
                // The grey unknown-state text is the default and is replaced only for status 1, 2
                // or 3; any other value, such as 0, keeps it.
                holder.setText(R.id.tv_pay_log_state, "未知状态");
                holder.setTextColor(PayLogActivity.this, R.id.tv_pay_log_state, Color.parseColor("#8B8B8B"));
                // Unpaid and failed share the same red; success at 3 is green.
                if (payLog.getStatus() == 1) {
                    holder.setText(R.id.tv_pay_log_state, "未支付");
                    holder.setTextColor(PayLogActivity.this, R.id.tv_pay_log_state, Color.parseColor("#df535a"));
                } else if (payLog.getStatus() == 2) {
                    holder.setText(R.id.tv_pay_log_state, "失败");
                    holder.setTextColor(PayLogActivity.this, R.id.tv_pay_log_state, Color.parseColor("#df535a"));
                } else if (payLog.getStatus() == 3) {
                    holder.setText(R.id.tv_pay_log_state, "成功");
                    holder.setTextColor(PayLogActivity.this, R.id.tv_pay_log_state, Color.parseColor("#00d867"));
                }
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
        // Must run before refreshPage, which sends mCurrentUserId with the first request.
        initData();
        // Shows the spinner for the first load by hand, since no pull gesture started it;
        // onComplete in refreshPage hides it again.
        mSwipeRefreshLayout.setRefreshing(true);
        refreshPage();
    }

    private void refreshPage() {
        page = 1;
        // However far the list had been paged, the reply to this request replaces all rows.
        RetrofitService.getPayLogList(mCurrentUserId, page).subscribeWith(new ApiSubscriber<List<PayLog>>() {
            @Override
            public void onNext(List<PayLog> t) {
                ((NewBaseRecyclerAdapter) mRecyclerView.getAdapter()).updateData(t);
            }

            @Override
            public void onComplete() {
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            protected void onFail(NetErrorException e) {
                Toast.makeText(PayLogActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void loadMorePage() {
        // Raised before the request so it names the page being fetched, for example 2 after the
        // first refresh.
        page++;
        RetrofitService.getPayLogList(mCurrentUserId, page).subscribeWith(new ApiSubscriber<List<PayLog>>() {
            @Override
            public void onNext(List<PayLog> t) {
                ((NewBaseRecyclerAdapter) mRecyclerView.getAdapter()).appendData(t);

            }

            @Override
            public void onComplete() {
                // Ends the load-more indicator once the request completes.
                mSwipeRefreshLayout.setLoadMore(false);
            }

            @Override
            protected void onFail(NetErrorException e) {
                // Undoes the increment, so after a failed page 3 the next push asks for page 3
                // again instead of skipping it.
                page--;
                Toast.makeText(PayLogActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initData() {
        sp = this.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        // Read once here, so a change of user is seen only when the activity is created again.
        mCurrentUserId = sp.getString("id", "");
    }

    //初始化toolbar
    private void initToolbar() {
        findViewById(R.id.el_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tvTitle = findViewById(R.id.tv_header_center);
        tvTitle.setText("支付记录");
        findViewById(R.id.tv_header_right).setVisibility(View.GONE);
    }
}
