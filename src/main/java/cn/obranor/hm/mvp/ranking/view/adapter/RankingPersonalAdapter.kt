/*
 * Lays out a personal ranking in which one header row shows the first three entries as a podium
 * and each further entry gets its own row. getItemCount and getItemViewType make position 0 the
 * header, and onCreateViewHolder inflates the matching layout. onBindViewHolder fills the header
 * from entries 0 to 2, or fills a row from entry position + 2. Each row picks a rounded-corner
 * background from its place among the rows.
 */
package cn.obranor.hm.mvp.ranking.view.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import cn.obranor.hm.R
import cn.obranor.hm.mvp.bean.RankItemBean

import coil.load

import com.wareroom.lib_base.ui.adapter.BaseAdapter
import com.wareroom.lib_base.utils.NumberUtils

/**
 * 业绩排行-个人：前三名在头部，第4名起每人一行
 */
class RankingPersonalAdapter : BaseAdapter<RankItemBean, RecyclerView.ViewHolder>() {
    companion object ItemType {
        const val ITEM_TYPE_HEADER = 0x01//个人榜头部
        const val ITEM_TYPE_ITEM = 0x02//个人排行榜主体
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == ITEM_TYPE_HEADER) {
            HeaderViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.dy_header_ranking_list, parent, false)
            )
        } else {
            ItemViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.dy_item_ranking_list, parent, false)
            )
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeaderViewHolder) {
            bindHeaderData(holder)
        } else if (holder is ItemViewHolder) {
            // Row p shows mData[p + 2], because row 0 holds the first three entries.
            val bean = if (mData.size > position + 2) mData[position + 2] else null
            // Colour 0 is fully transparent; the rounded shape is set on view_bg instead.
            holder.itemView.setBackgroundColor(0)
            //首行上圆角、末行下圆角，仅一行时四角圆角
            holder.itemView.findViewById<View>(R.id.view_bg).background = when {
                // Position 1 is the first row. With exactly four entries it is also the only row,
                // since getItemCount gives 2, so it gets all four corners rounded.
                position == 1 -> {
                    if (mData.size == 4)
                        ContextCompat.getDrawable(holder.itemView.context, R.drawable.dy_shape_ffffff_radius_6)
                    else
                        ContextCompat.getDrawable(holder.itemView.context, R.drawable.dy_shape_ffffff_radius_top_6)
                }
                // This is the last row. With six entries getItemCount is 4, so the rows are
                // positions 1 to 3, and 3 + 3 == 6 gives the bottom-rounded shape. When the first
                // and last rows coincide, the branch above wins.
                position + 3 == mData.size -> {
                    ContextCompat.getDrawable(holder.itemView.context, R.drawable.dy_shape_ffffff_radius_bottom_6)
                }
                else -> {
                    ContextCompat.getDrawable(holder.itemView.context, R.drawable.dy_shape_ffffff)
                }
            }
            // A missing entry shows an empty rank but "--" for its name and amount.
            holder.itemView.findViewById<TextView>(R.id.tv_no).text = bean?.rank ?: ""
            holder.itemView.findViewById<TextView>(R.id.tv_name).text = displayName(bean)
            holder.itemView.findViewById<TextView>(R.id.tv_amount).text =
                if (bean == null) "--" else NumberUtils.formatMoney(bean.total)
            // The default avatar shows while loading and when the load fails.
            holder.itemView.findViewById<ImageView>(R.id.iv_avatar).load(bean?.avatar ?: "") {
                crossfade(true)
                allowHardware(false)
                placeholder(R.drawable.dy_img_avatar_def)
                error(R.drawable.dy_img_avatar_def)
            }
        }
    }

    private fun bindHeaderData(holder: HeaderViewHolder) {
        // A place is null when the list is shorter, so a list of two shows "--" for third place.
        val first = mData?.run { if (size > 0) get(0) else null }//1
        val second = mData?.run { if (size > 1) get(1) else null }//2
        val third = mData?.run { if (size > 2) get(2) else null }//3
        bindPlace(first, holder.ivAvatarNo1, holder.tvNameNo1, holder.tvAmountNo1)
        bindPlace(second, holder.ivAvatarNo2, holder.tvNameNo2, holder.tvAmountNo2)
        bindPlace(third, holder.ivAvatarNo3, holder.tvNameNo3, holder.tvAmountNo3)
    }

    /**
     * Shared by the three podium places; its image options match the row avatars in
     * onBindViewHolder.
     */
    private fun bindPlace(bean: RankItemBean?, avatar: ImageView, name: TextView, amount: TextView) {
        avatar.load(bean?.avatar ?: "") {
            crossfade(true)
            allowHardware(false)
            placeholder(R.drawable.dy_img_avatar_def)
            error(R.drawable.dy_img_avatar_def)
        }
        name.text = displayName(bean)
        amount.text = if (bean == null) "--" else NumberUtils.formatMoney(bean.total)
    }

    /**
     * An empty name falls back to username; a missing entry shows "--".
     */
    private fun displayName(bean: RankItemBean?): String? = when {
        bean == null -> "--"
        !TextUtils.isEmpty(bean.name) -> bean.name
        else -> bean.username
    }

    /**
     * The header takes the first three entries and each later entry gets a row: size 1 to 3
     * gives only the header, size 5 gives 3 rows.
     */
    override fun getItemCount(): Int = when {
        // An empty or null list gives no items at all, not even the header.
        mData == null || mData.size == 0 -> 0
        mData.size <= 3 -> 1
        else -> mData.size - 2
    }

    /**
     * Only position 0 is the header, matching the single header counted by getItemCount.
     */
    override fun getItemViewType(position: Int): Int = if (position == 0) ITEM_TYPE_HEADER else ITEM_TYPE_ITEM

    /**
     * First place binds to the centre views, second to the left and third to the right.
     */
    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivAvatarNo1: ImageView = itemView.findViewById(R.id.iv_avatar_center)//1（图片）
        val tvNameNo1: TextView = itemView.findViewById(R.id.tv_name_center)//1（姓名）
        val tvAmountNo1: TextView = itemView.findViewById(R.id.tv_amount_center)//1（金额）

        val ivAvatarNo2: ImageView = itemView.findViewById(R.id.iv_avatar_left)//2（图片）
        val tvNameNo2: TextView = itemView.findViewById(R.id.tv_name_left)//2（姓名）
        val tvAmountNo2: TextView = itemView.findViewById(R.id.tv_amount_left)//2（金额）

        val ivAvatarNo3: ImageView = itemView.findViewById(R.id.iv_avatar_right)//3（图片）
        val tvNameNo3: TextView = itemView.findViewById(R.id.tv_name_right)//3（姓名）
        val tvAmountNo3: TextView = itemView.findViewById(R.id.tv_amount_right)//3（金额）
    }

    /**
     * Rows look up their views by id on every bind, so this holder keeps no fields.
     */
    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
