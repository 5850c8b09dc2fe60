/*
 * Feeds a RecyclerView with one header row followed by one row per merchant. Position 0 always
 * holds the header, bound from the bitmap and the two counts stored by setHeaderData. Data rows
 * read mData at position minus one, so every list change goes through setData or appendData
 * followed by a full refresh. Row and header buttons report clicks through the optional
 * OnItemViewClickListener, which receives the merchant bound to that row.
 */
package cn.obranor.app.adapter;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.obranor.app.R;
import cn.obranor.app.bean.MerchantInfoBean;
import cn.obranor.app.util.DateTimeUtil;

import java.util.ArrayList;
import java.util.List;

public class ActKJAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type for position 0; onCreateViewHolder picks the header layout for it and the item
     * layout for every other value.
     */
    private static final int ITEM_TYPE_HEADER = 0x1;
    private static final int ITEM_TYPE_DATA = 0x0;

    private OnItemViewClickListener mOnItemViewClickListener;
    private List<MerchantInfoBean.MerchantBean> mData;

    /**
     * Header state kept between binds, so a rebind of position 0 shows the latest values from
     * setHeaderData.
     */
    private Bitmap mQRCodeBitmap;
    private int mEnableCount;
    private int mInviteCount;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_act_kj, parent, false);
            return new HeaderHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_act_kj, parent, false);

            return new ViewHolder(view);
        }
    }


    public void setOnItemViewClickListener(OnItemViewClickListener listener) {
        mOnItemViewClickListener = listener;
    }

    public void setHeaderData(Bitmap data, int enableCount, int inviteCount) {
        mEnableCount = enableCount;
        mInviteCount = inviteCount;
        mQRCodeBitmap = data;
        // Only the header row is redrawn, since header values do not affect the data rows.
        notifyItemChanged(0);
    }

    public void setData(List<MerchantInfoBean.MerchantBean> data) {
        // Reuses the existing list by clearing it, so the list is created only once; null or empty
        // input leaves the adapter showing just the header.
        if (mData == null) {
            mData = new ArrayList<>();
        } else {
            mData.clear();
        }

        if (data != null && data.size() > 0) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void appendData(List<MerchantInfoBean.MerchantBean> list) {
        // Unlike setData, this keeps the existing rows and adds the new ones after them, as when
        // loading further pages; null or empty input changes nothing but still triggers a refresh.
        if (mData == null) {
            mData = new ArrayList<>();
        }

        if (list != null && list.size() > 0) {
            mData.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderHolder) {
            HeaderHolder headerHolder = (HeaderHolder) holder;
            headerHolder.tvEnableCount.setText("可使用次数:" + mEnableCount);
            headerHolder.tvInviteCount.setText("已邀请人数:" + mInviteCount);
            headerHolder.ivQRCode.setImageBitmap(mQRCodeBitmap);
            headerHolder.tvAction.setOnClickListener(v -> {
                if (mOnItemViewClickListener != null) {
                    mOnItemViewClickListener.onSaveImageClick();
                }
            });
        } else if (holder instanceof ViewHolder) {
            MerchantInfoBean.MerchantBean data = null;
            // Data rows are offset by the header: position 3 reads index 2, which needs at least
            // three items. When the index is out of range, every text shows -- and both buttons
            // are hidden.
            if (mData != null && mData.size() > (position - 1)) {
                data = mData.get((position - 1));
            }
            ViewHolder itemHolder = (ViewHolder) holder;
            itemHolder.tvName.setText(data == null ? "--" : data.getMerName());
            itemHolder.tvPhone.setText(data == null ? "--" : data.getMobile());
            itemHolder.tvBalance.setText(data == null ? "--" : String.valueOf(data.getMemberPartnervfsum()));
            // The inputtime value is multiplied by 1000 into milliseconds for the formatter, so 90
            // becomes 90000; the long literal keeps the multiplication in long arithmetic.
            itemHolder.tvTime.setText(data == null ? "--" : DateTimeUtil.formatTimeFromMillsTimestamp(data.getInputtime() * 1000L));
            itemHolder.tvCallPhone.setVisibility(data == null || TextUtils.isEmpty(data.getMobile()) ? View.GONE : View.VISIBLE);
            // The transfer button appears only when the balance is above zero, and the call button
            // only when a phone number is present.
            itemHolder.tvAction.setVisibility(data == null || data.getMemberPartnervfsum() <= 0 ? View.GONE : View.VISIBLE);
            // Copied into an effectively final local so the click lambdas can capture this row's
            // merchant; the null check inside them covers out-of-range rows.
            MerchantInfoBean.MerchantBean finalData = data;
            itemHolder.tvCallPhone.setOnClickListener(v -> {
                if (finalData == null) return;
                if (mOnItemViewClickListener != null) {
                    mOnItemViewClickListener.onCallPhoneClick(finalData);
                }
            });
            itemHolder.tvAction.setOnClickListener(v -> {
                if (finalData == null) return;
                if (mOnItemViewClickListener != null) {
                    mOnItemViewClickListener.onTransferClick(finalData);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The count is one more than the list size because of the header; with no data it is 1, so
        // the header still shows.
        return mData != null ? mData.size() + 1 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return ITEM_TYPE_HEADER;
        }
        return ITEM_TYPE_DATA;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvPhone;
        TextView tvBalance;
        TextView tvAction;
        TextView tvCallPhone;
        TextView tvTime;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvPhone = itemView.findViewById(R.id.tv_phone);
            tvAction = itemView.findViewById(R.id.tv_action);
            tvBalance = itemView.findViewById(R.id.tv_balance);
            tvCallPhone = itemView.findViewById(R.id.tv_call_phone);
        }
    }

    class HeaderHolder extends RecyclerView.ViewHolder {
        private TextView tvEnableCount;
        private TextView tvInviteCount;
        private ImageView ivQRCode;
        private TextView tvAction;

        public HeaderHolder(View itemView) {
            super(itemView);
            tvEnableCount = itemView.findViewById(R.id.tv_enable_count);
            tvInviteCount = itemView.findViewById(R.id.tv_invite_count);
            ivQRCode = itemView.findViewById(R.id.iv_qrCode);
            tvAction = itemView.findViewById(R.id.tv_use);
        }
    }

    public interface OnItemViewClickListener {
        void onSaveImageClick();

        void onCallPhoneClick(MerchantInfoBean.MerchantBean data);

        void onTransferClick(MerchantInfoBean.MerchantBean data);
    }

}
