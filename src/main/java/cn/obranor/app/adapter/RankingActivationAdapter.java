/*
 * Shows a ranking in a RecyclerView. Position 0 is a header showing the first three entries, and
 * each later position p shows the entry at index p+2, so index 3 appears at position 1. setData
 * and appendData both replace the list contents and refresh the whole list. The row count, the
 * view type and the index offset in onBindViewHolder must stay in step. List rows get rounded
 * backgrounds so they read as one card: the first row is rounded at the top, the last at the
 * bottom, and a lone row on all corners.
 */
package cn.obranor.app.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.obranor.app.R;
import cn.obranor.app.bean.MerchantInfoBean;
import cn.obranor.app.bean.RankItemBean;
import cn.obranor.app.view.RoundImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

public class RankingActivationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<RankItemBean.RankingBean> mData;

    private int mInviteCount;
    private int mEnableCount;
    private Bitmap mQRCodeBitmap;

    //item类型
    private int ITEM_TYPE_HEADER =1;
    /**
     * The two type values only need to differ. getItemViewType returns them and onCreateViewHolder
     * compares against them.
     */
    private int ITEM_TYPE_ITEM =2;

    private OnItemViewClickListener mOnItemViewClickListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == ITEM_TYPE_HEADER) {
            //头部布局
            View headerView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.dy_header_ranking_list, parent, false);
            return new HeaderViewHolder(headerView);
        } else {
            //ITEM布局
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.dy_item_ranking_list, parent, false);
            return new  ItemViewHolder(itemView);
        }

    }


    public void setOnItemViewClickListener(OnItemViewClickListener onItemViewClickListener) {
        this.mOnItemViewClickListener = onItemViewClickListener;
    }

    /**
     * The same list instance is kept and refilled. Null or empty input leaves it empty, which
     * makes getItemCount return 0.
     */
    public void setData(List<RankItemBean.RankingBean> data) {
        if (this.mData == null) {
            this.mData = new ArrayList<>();
        } else {
            this.mData.clear();
        }

        if (data != null && data.size() > 0) {
            this.mData.addAll(data);
        }

        notifyDataSetChanged();
    }

    /**
     * Clears existing entries before adding, exactly like setData, so the result holds only the
     * new data.
     */
    public void appendData(List<RankItemBean.RankingBean> data) {
        if (this.mData == null) {
            this.mData = new ArrayList<>();
        } else {
            this.mData.clear();
        }
        if (data != null && data.size() > 0) {
            this.mData.addAll(data);
        }

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        //头部布局
        if (holder instanceof RankingActivationAdapter.HeaderViewHolder) {
            bindHeaderData(((HeaderViewHolder)holder));
        }
        //ITEM布局
        else if (holder instanceof RankingActivationAdapter.ItemViewHolder) {
            //item数据

            RankItemBean.RankingBean bean = null;
            // The header already used indices 0 to 2, so row position p reads index p+2. If that
            // index is out of range, bean stays null and the texts show "--".
            if (mData != null && mData.size() > position + 2) {
                bean = mData.get(position + 2);
            }
            // Resets a recycled row's own background to fully transparent; the card shape is drawn
            // on the inner view_bg instead.
            holder.itemView.setBackgroundColor(0x00000000);
            // Position 1 is the first list row. With exactly 4 entries getItemCount is 2, so this
            // row is also the last and gets all corners rounded. Otherwise position p is last when
            // p+3 equals the size, e.g. size 6 gives a last row at position 3.
            if (position == 1) {
                if (mData.size() == 4) {
                    ((ItemViewHolder) holder).itemView.findViewById(R.id.view_bg).setBackgroundResource(R.drawable.dy_shape_ffffff_radius_6);
                } else {
                    ((ItemViewHolder) holder).itemView.findViewById(R.id.view_bg).setBackgroundResource(R.drawable.dy_shape_ffffff_radius_top_6);
                }
            } else if (position + 3 == mData.size()) {
                ((ItemViewHolder) holder).itemView.findViewById(R.id.view_bg).setBackgroundResource(R.drawable.dy_shape_ffffff_radius_bottom_6);
            } else {
                ((ItemViewHolder) holder).itemView.findViewById(R.id.view_bg).setBackgroundResource(R.drawable.dy_shape_ffffff);
            }
            // Each text falls back to "--" when no entry exists for this position.
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            itemViewHolder.tv_no.setText(bean == null?"--":bean.getRank());
            itemViewHolder.tv_name.setText(bean == null ? "--" : bean.getName());
            itemViewHolder.tv_lst_acttime.setText(bean == null ? "--" : bean.getLast_act_time());
            itemViewHolder.tv_amount.setText(bean == null ? "--" : String.valueOf(bean.getNum()));

            Glide.with(holder.itemView.getContext())
                    .load(bean.getImage())
                    .placeholder(R.mipmap.ic_launcher_round_yfgj)//默认加载图片
                    .diskCacheStrategy(DiskCacheStrategy.ALL)//全部缓存
                    .into(itemViewHolder.iv_avatar);
        }
    }

    /**
     * Fills the three podium slots from indices 0, 1 and 2. Index 0 goes to the centre views,
     * index 1 to the left and index 2 to the right. For a missing entry the texts show "--", and
     * Glide is given a null model, so the placeholder image stays.
     */
    private void bindHeaderData(HeaderViewHolder headerViewHolder){
        RankItemBean.RankingBean bean1 = null;
        RankItemBean.RankingBean bean2 = null;
        RankItemBean.RankingBean bean3 = null;

        if (mData != null) {
            bean1 = mData.size() > 0 ? mData.get(0) : null;
            bean2 = mData.size() > 1 ? mData.get(1) : null;
            bean3 = mData.size() > 2 ? mData.get(2) : null;
        }

        Glide.with(headerViewHolder.itemView.getContext())
                .load(bean1 == null ? null : bean1.getImage())
                .placeholder(R.mipmap.ic_launcher_round_yfgj)//默认加载图片
                .diskCacheStrategy(DiskCacheStrategy.ALL)//全部缓存
                .into(headerViewHolder.ivAvatarNo1);

        headerViewHolder.tvNameNo1.setText(bean1 == null ? "--" : bean1.getName());
        // The time text gets the "激活时间：" label in front; without an entry it is just "--".
        String time=bean1 == null ? "--" : "激活时间："+bean1.getLast_act_time();
        headerViewHolder.textView1.setText(bean1 == null ? "--" : time);
        headerViewHolder.tvAmountNo1.setText(bean1 == null ? "--" : String.valueOf(bean1.getNum()));

        Glide.with(headerViewHolder.itemView.getContext())
                .load(bean2 == null ? null : bean2.getImage())
                .placeholder(R.mipmap.ic_launcher_round_yfgj)//默认加载图片
                .diskCacheStrategy(DiskCacheStrategy.ALL)//全部缓存
                .into(headerViewHolder.ivAvatarNo2);

        headerViewHolder.tvNameNo2.setText(bean2 == null ? "--" : bean2.getName());
        String time1=bean2 == null ? "--" : "激活时间："+bean2.getLast_act_time();
        headerViewHolder.textView2.setText(bean2 == null ? "--" : time1);
        headerViewHolder.tvAmountNo2.setText(bean2 == null ? "--" : String.valueOf(bean2.getNum()));

        Glide.with(headerViewHolder.itemView.getContext())
                .load(bean3 == null ? null : bean3.getImage())
                .placeholder(R.mipmap.ic_launcher_round_yfgj)//默认加载图片
                .diskCacheStrategy(DiskCacheStrategy.ALL)//全部缓存
                .into(headerViewHolder.ivAvatarNo3);

        headerViewHolder.tvNameNo3.setText(bean3 == null ? "--" : bean3.getName());
        String time2=bean3 == null ? "--" : "激活时间："+bean3.getLast_act_time();
        headerViewHolder.textView3.setText(bean3 == null ? "--" : time2);
        headerViewHolder.tvAmountNo3.setText(bean3 == null ? "--" : String.valueOf(bean3.getNum()));
    }

    public interface OnItemViewClickListener {
        void onTransferClick(MerchantInfoBean.MerchantBean bean);
        void onCallPhoneClick(MerchantInfoBean.MerchantBean bean);
        void onSaveImageClick();

    }

    @Override
    public int getItemCount() {
        // No data gives 0 rows, and 1 to 3 entries give only the header. Larger lists give size
        // minus 2: for 5 entries that is the header plus positions 1 and 2, showing indices 3 and
        // 4.
        return mData == null || mData.size() == 0 ? 0 : mData.size() <=3 ? 1 : mData.size() - 2;
    }

    @Override
    public int getItemViewType(int position) {

        // Only the first position is the header; every other position is a list row.
        if (position == 0) {
            return ITEM_TYPE_HEADER;
        } else {
            return ITEM_TYPE_ITEM;
        }

    }

    /**
     * Slot 1 is tied to the centre ids and slots 2 and 3 to the left and right ids, so first place
     * sits in the middle of the header.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder{

        private RoundImageView ivAvatarNo1;
        private TextView tvNameNo1;
        private TextView tvAmountNo1;

        private RoundImageView ivAvatarNo2;
        private TextView tvNameNo2;
        private TextView tvAmountNo2;

        private RoundImageView ivAvatarNo3;
        private TextView tvNameNo3;
        private TextView tvAmountNo3;
        //激活时间
        private TextView textView1;
        private TextView textView2;
        private TextView textView3;

        public HeaderViewHolder(View itemView){
            super(itemView);
            ivAvatarNo1 = itemView.findViewById(R.id.iv_avatar_center);
            tvNameNo1 = itemView.findViewById(R.id.tv_name_center);
            tvAmountNo1 = itemView.findViewById(R.id.tv_amount_center);

            ivAvatarNo2 = itemView.findViewById(R.id.iv_avatar_left);
            tvNameNo2 = itemView.findViewById(R.id.tv_name_left);
            tvAmountNo2 = itemView.findViewById(R.id.tv_amount_left);

            ivAvatarNo3 = itemView.findViewById(R.id.iv_avatar_right);
            tvNameNo3 = itemView.findViewById(R.id.tv_name_right);
            tvAmountNo3 = itemView.findViewById(R.id.tv_amount_right);

            textView1=itemView.findViewById(R.id.textView1);
            textView2=itemView.findViewById(R.id.textView2);
            textView3=itemView.findViewById(R.id.textView3);

        }

    }

    /**
     * Holds the views of one ranked row below the header; onBindViewHolder fills it from entry
     * position+2.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder{

        TextView tv_no;//No1、No2...
        RoundImageView iv_avatar;//头像
        TextView tv_name;//姓名
        TextView tv_amount;
        TextView tv_lst_acttime;


        public ItemViewHolder(View itemView) {
            super(itemView);

            tv_no = itemView.findViewById(R.id.tv_no);
            iv_avatar = itemView.findViewById(R.id.iv_avatar);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_amount = itemView.findViewById(R.id.tv_amount);
            tv_lst_acttime=itemView.findViewById(R.id.tv_lst_acttime);

        }

    }

}
