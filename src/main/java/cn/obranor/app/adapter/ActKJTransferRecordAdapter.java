/*
 * Feeds a RecyclerView with one row per transfer record and no header, so adapter positions map
 * straight onto list indexes. setData replaces the list and appendData adds to its end, and each
 * is followed by a full refresh. The optional listener receives the record whose call button was
 * tapped.
 */
package cn.obranor.app.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.obranor.app.R;
import cn.obranor.app.bean.TransferRecordInfo;
import cn.obranor.app.util.DateTimeUtil;

import java.util.ArrayList;
import java.util.List;

public class ActKJTransferRecordAdapter extends RecyclerView.Adapter<ActKJTransferRecordAdapter.ViewHolder> {

    /**
     * Optional; taps are dropped while it is null.
     */
    private OnItemViewClickListener mOnItemViewClickListener;
    private List<TransferRecordInfo.RecordBean> mData;

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_act_kj_transfer_record, parent, false);
        return new ViewHolder(view);
    }


    public void setOnItemViewClickListener(OnItemViewClickListener listener) {
        mOnItemViewClickListener = listener;
    }

    /**
     * The list is created on first use and then cleared in place; null or empty input leaves zero
     * rows.
     */
    public void setData(List<TransferRecordInfo.RecordBean> data) {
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

    /**
     * Keeps the current rows and adds the new ones after them; null or empty input only triggers a
     * refresh.
     */
    public void appendData(List<TransferRecordInfo.RecordBean> list) {
        if (mData == null) {
            mData = new ArrayList<>();
        }

        if (list != null && list.size() > 0) {
            mData.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // An index past the end gives a null record, which shows -- for phone and amount and hides
        // the call button.
        TransferRecordInfo.RecordBean data = (mData != null && mData.size() > position) ? mData.get(position) : null;
        holder.tvPhone.setText(data == null ? "--" : data.getPartnerTelephone());
        holder.tvBalance.setText(data == null ? "--" : String.valueOf(data.getNum()));
        // The addTime value is multiplied by 1000 into milliseconds for the formatter, so 60
        // becomes 60000; the long literal keeps the product in long arithmetic.
        holder.tvTime.setText(DateTimeUtil.formatTimeFromMillsTimestamp(data.getAddTime() * 1000L));
        holder.tvCallPhone.setVisibility(data == null || TextUtils.isEmpty(data.getPartnerTelephone()) ? View.GONE : View.VISIBLE);
        holder.tvCallPhone.setOnClickListener(v -> {
            if (data == null) return;
            if (mOnItemViewClickListener != null) {
                mOnItemViewClickListener.onCallPhoneClick(data);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Zero rows until setData or appendData first creates the list.
        return mData == null ? 0 : mData.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvPhone;
        TextView tvBalance;
        TextView tvCallPhone;
        TextView tvTime;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvPhone = itemView.findViewById(R.id.tv_phone);
            tvBalance = itemView.findViewById(R.id.tv_balance);
            tvCallPhone = itemView.findViewById(R.id.tv_call_phone);
        }
    }

    public interface OnItemViewClickListener {

        void onCallPhoneClick(TransferRecordInfo.RecordBean data);
    }

}
