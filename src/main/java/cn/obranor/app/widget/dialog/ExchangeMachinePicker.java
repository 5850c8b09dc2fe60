/*
 * A bottom dialog fragment that lists exchangeable machines in pages of 20, fetched with the
 * stored user's credentials. Pull-to-refresh reloads from page 0, and push-to-load appends the
 * next page. onCreateView builds the list and requests the first page, and onStart sizes the
 * window to full width and 300dp high at the bottom. The adapter marks the item whose id matches
 * the checked id; tapping an item makes it the checked one, reports it through the callback and
 * dismisses the picker.
 */
package cn.obranor.app.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.obranor.app.R;
import cn.obranor.app.api.ApiSubscriber;
import cn.obranor.app.api.NetErrorException;
import cn.obranor.app.api.RetrofitService;
import cn.obranor.app.bean.ExchangeMachineBean;
import cn.obranor.app.util.ToolUtil;

import com.bumptech.glide.Glide;
import com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 可兑换机器选择器。
 */
public class ExchangeMachinePicker extends DialogFragment implements SuperSwipeRefreshLayout
        .OnPullRefreshListener, SuperSwipeRefreshLayout.OnPushLoadMoreListener {
    private SuperSwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private MachineAdapter mAdapter;

    private String mUserID;
    private String mToken;
    /**
     * Id of the row drawn with the check mark. It starts as the newInstance argument and changes
     * when a row is tapped.
     */
    private String mCheckedID;

    /**
     * Zero-based index of the last page requested. Refresh resets it, and load-more raises it
     * before sending the request.
     */
    private int mPage = 0;
    private OnMachineCheckedCallback mOnMachineCheckedCallback;

    public static ExchangeMachinePicker newInstance(String checkedID) {
        Bundle args = new Bundle();
        args.putString("checkedID", checkedID);
        ExchangeMachinePicker fragment = new ExchangeMachinePicker();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Expects the arguments set by newInstance. A missing key gives an empty id, so no row is
        // checked.
        mCheckedID = getArguments().getString("checkedID", "");
        // Credentials come from the "UserInfo" preferences; a missing value is sent as an empty
        // string.
        mUserID = getContext().getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getString
                ("id", "");
        mToken = getContext().getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getString
                ("token", "");
        View inflate = inflater.inflate(R.layout.dialog_exchange_machine_picker, container,
                false);
        refreshLayout = inflate.findViewById(R.id.refresh_layout);
        recyclerView = inflate.findViewById(R.id.recycler_view);
        mAdapter = new MachineAdapter();
        recyclerView.setAdapter(mAdapter);
        inflate.findViewById(R.id.iv_cancel).setOnClickListener(v -> dismiss());
        refreshLayout.setOnPullRefreshListener(this);
        refreshLayout.setOnPushLoadMoreListener(this);
        // The first page is requested as soon as the view exists, before onStart runs.
        refreshMachine();
        return inflate;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the size, gravity and animation are reapplied each time the
        // fragment becomes visible.
        initWindow();
    }

    private void initWindow() {
        ToolUtil toolUtil = new ToolUtil();
        Dialog dialog = getDialog();
        // A color of 0 is fully transparent, which removes the window's default background.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setWindowAnimations(R.style.BottomDialogAnim);
        WindowManager.LayoutParams windowParams = dialog.getWindow().getAttributes();
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The height is a fixed 300dp, converted to pixels for the current screen density.
        windowParams.height = toolUtil.dp2px(getContext(), 300.0F);
        windowParams.gravity = Gravity.BOTTOM;
        dialog.getWindow().setAttributes(windowParams);
    }

    public void setOnMachineCheckedCallback(OnMachineCheckedCallback onMachineCheckedCallback) {
        mOnMachineCheckedCallback = onMachineCheckedCallback;
    }

    /**
     * 选择兑换机器回调
     */
    public interface OnMachineCheckedCallback {
        void onMachineChecked(ExchangeMachineBean.MachineBean item);
    }

    @Override
    public void onRefresh() {
        refreshMachine();
    }

    @Override
    public void onPullDistance(int distance) {

    }

    @Override
    public void onPullEnable(boolean enable) {

    }

    @Override
    public void onLoadMore() {
        loadMoreMachine();
    }

    @Override
    public void onPushDistance(int distance) {

    }

    @Override
    public void onPushEnable(boolean enable) {

    }

    /**
     * 刷新可兑换机器列表
     */
    private void refreshMachine() {
        // Starting again at page 0 lets the result replace the list instead of being appended to
        // it.
        mPage = 0;
        RetrofitService.fetchExchangeMachine(
                mUserID, mToken, mPage, 20
        ).subscribeWith(new ApiSubscriber<ExchangeMachineBean>() {
            @Override
            protected void onFail(NetErrorException e) {
                // The spinner is stopped on failure as well; the rows already shown stay as they
                // were.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onNext(ExchangeMachineBean data) {
                // A null response clears the list, because setData accepts null.
                mAdapter.setData(data == null ? null : data.getList());
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 加载更多可兑换机器列表
     */
    private void loadMoreMachine() {
        RetrofitService.fetchExchangeMachine(
                mUserID, mToken, ++mPage, 20
        ).subscribeWith(new ApiSubscriber<ExchangeMachineBean>() {
            @Override
            protected void onFail(NetErrorException e) {
                mPage--;
                refreshLayout.setLoadMore(false);
            }

            @Override
            public void onNext(ExchangeMachineBean data) {
                // A null response or list appends nothing.
                mAdapter.appendData(data == null ? null : data.getList());
                refreshLayout.setLoadMore(false);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 可兑换机器列表 适配器
     */
    class MachineAdapter extends RecyclerView.Adapter<MachineAdapter.MachineViewHolder> {
        /**
         * Null until the first data arrives; getItemCount treats null as empty.
         */
        private List<ExchangeMachineBean.MachineBean> mData;

        //设置数据
        public void setData(List<ExchangeMachineBean.MachineBean> list) {
            // Keeps the list reference it is given, so later appends add into that same list
            // object.
            mData = list;
            notifyDataSetChanged();
        }

        public void appendData(List<ExchangeMachineBean.MachineBean> list) {
            // Creates the list on demand, so load-more works even before any refresh has
            // succeeded.
            if (mData == null) mData = new ArrayList<>();
            if (list != null) {
                mData.addAll(list);
                notifyDataSetChanged();
            }
        }

        @NonNull
        @Override
        public MachineViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .item_exchange_machine_picker, parent, false);
            return new MachineViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MachineViewHolder holder, int position) {
            // Missing data or an out-of-range position gives a null item. That row shows blanks,
            // has no check mark, and ignores clicks.
            ExchangeMachineBean.MachineBean item = (mData == null || mData.size() <= position) ?
                    null : mData.get(position);
            Glide.with(holder.itemView.getContext()).load(item == null ? "" : item.getImage())
                    .into(holder.ivCover);
            holder.tvTitle.setText(item == null ? "" : item.getName());
            // The points suffix is appended; for example, a price of 500 shows as "500积分".
            holder.tvPrice.setText(item == null ? "" : item.getPrice() + "积分");
            // INVISIBLE keeps the space for the check mark, so row contents do not shift when the
            // selection moves.
            holder.ivHook.setVisibility(!TextUtils.isEmpty(mCheckedID) && item != null &&
                    mCheckedID.equals(item.getId()) ? View.VISIBLE : View.INVISIBLE);
            holder.itemView.setOnClickListener(v -> {
                if (item != null) {
                    // The selection is updated and every row redrawn before the callback is told;
                    // then the picker closes.
                    mCheckedID = item.getId();
                    notifyDataSetChanged();
                    if (mOnMachineCheckedCallback != null) {
                        mOnMachineCheckedCallback.onMachineChecked(item);
                    }
                    dismiss();
                }
            });
        }

        @Override
        public int getItemCount() {
            return mData == null ? 0 : mData.size();
        }

        class MachineViewHolder extends RecyclerView.ViewHolder {
            TextView tvPrice;
            TextView tvTitle;
            ImageView ivCover;
            ImageView ivHook;

            public MachineViewHolder(@NonNull View itemView) {
                super(itemView);
                tvPrice = itemView.findViewById(R.id.machine_price);
                tvTitle = itemView.findViewById(R.id.machine_name);
                ivCover = itemView.findViewById(R.id.machine_product);
                ivHook = itemView.findViewById(R.id.iv_right);
            }
        }
    }
}
