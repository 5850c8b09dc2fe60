/*
 * Feeds a ranking list to a RecyclerView: the first three entries of the inherited mData share one
 * header row, and every later entry gets a row of its own. getItemCount and getItemViewType define
 * the rows. Position 0 is always the header, and an item row at position p shows mData[p + 2], so
 * position 1 holds the fourth entry. onCreateViewHolder inflates the matching layout.
 * onBindViewHolder either fills the header's three fixed slots through bindHeaderData or fills one
 * row. Each displayed name falls back from teamName to name to username, and each avatar loads
 * through Coil with the default avatar as placeholder and error image.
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
import com.wareroom.lib_base.widget.image_view.CircleImageView

/**
 * Both the row count and each row's corner shape depend on mData.size, so rows bound before a size
 * change keep their old shapes until they are bound again.
 */
class RankingTeamAdapter : BaseAdapter<RankItemBean, RecyclerView.ViewHolder>() {
    companion object ItemType {
        const val ITEM_TYPE_HEADER = 0x01//团队榜头部
        const val ITEM_TYPE_ITEM = 0x02//团队排行榜主体
    }

    /**
     * Any view type other than the header gets the plain row layout.
     */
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
            // The offset is 2 because the header at position 0 stands for three entries. If the
            // position is out of range, the size check yields null, and the row then shows an
            // empty rank and "--" as its name.
            val bean = if ((mData.size > position + 2)) {
                mData[position + 2]
            } else null
            // Sets the row root's background color to 0, which is transparent, so the visible card
            // comes from the drawable set on view_bg below.
            holder.itemView.setBackgroundColor(0)
            //首行上圆角、末行下圆角，仅一行时四角圆角
            holder.itemView.findViewById<View>(R.id.view_bg).background = when {
                // Position 1 is always the first row. With exactly four entries the count is 2, so
                // this row is also the last, and it gets all four corners rounded.
                position == 1 -> {
                    if (mData.size == 4)
                        ContextCompat.getDrawable(
                            holder.itemView.context,
                            R.drawable.dy_shape_ffffff_radius_6)
                    else
                        ContextCompat.getDrawable(
                            holder.itemView.context,
                            R.drawable.dy_shape_ffffff_radius_top_6)
                }
                // Picks the last row. For example, with six entries the count is 4, and rows 1 to
                // 3 show entries 3 to 5. At row 3, 3 + 3 == 6, so that row gets the bottom
                // corners.
                position + 3 == mData.size -> {
                    ContextCompat.getDrawable(
                        holder.itemView.context,
                        R.drawable.dy_shape_ffffff_radius_bottom_6)
                }
                else -> {
                    ContextCompat.getDrawable(holder.itemView.context, R.drawable.dy_shape_ffffff)
                }
            }
            holder.itemView.findViewById<TextView>(R.id.tv_no).text = bean?.rank ?: ""
            //name
            holder.itemView.findViewById<TextView>(R.id.tv_name).text = when {
                bean == null -> "--"
                !TextUtils.isEmpty(bean.teamName) -> bean.teamName
                !TextUtils.isEmpty(bean.name) -> bean.name
                else -> bean.username
            }
            //amount
            holder.itemView.findViewById<TextView>(R.id.tv_amount).text =
                NumberUtils.formatMoney(bean?.total ?: "")
            //icon
            holder.itemView.findViewById<ImageView>(R.id.iv_avatar).load(bean?.avatar ?: "") {
                // Crossfade is on and hardware bitmaps are off, the same options used for the
                // header avatars.
                crossfade(true)
                allowHardware(false)
                placeholder(R.drawable.dy_img_avatar_def)
                error(R.drawable.dy_img_avatar_def)
            }
        }
    }

    /**
     * Fills the podium from entries 0, 1 and 2. A missing rank shows "--" for both name and
     * amount. For example, with two entries the rank 3 slot on the right shows "--".
     */
    private fun bindHeaderData(holder: HeaderViewHolder) {
        //name、img
        val first = mData?.run { if(size > 0) get(0) else null }//1
        val second = mData?.run { if(size > 1) get(1) else null }//2
        val third = mData?.run { if(size > 2) get(2) else null }//3
        //1
        holder.ivAvatarNo1.load(first?.avatar ?: "") {
            crossfade(true)
            allowHardware(false)
            placeholder(R.drawable.dy_img_avatar_def)
            error(R.drawable.dy_img_avatar_def)
        }
        //name
        holder.tvNameNo1.text = when {
            first == null -> "--"
            !TextUtils.isEmpty(first.teamName) -> first.teamName
            !TextUtils.isEmpty(first.name) -> first.name
            else -> first.username
        }
        //accumulated
        holder.tvAmountNo1.text = if (first == null) "--" else NumberUtils.formatMoney(first.total)
        //2
        holder.ivAvatarNo2.load(second?.avatar ?: "") {
            crossfade(true)
            allowHardware(false)
            placeholder(R.drawable.dy_img_avatar_def)
            error(R.drawable.dy_img_avatar_def)
        }
        //name
        holder.tvNameNo2.text = when {
            second == null -> "--"
            !TextUtils.isEmpty(second.teamName) -> second.teamName
            !TextUtils.isEmpty(second.name) -> second.name
            else -> second.username
        }
        //accumulated
        holder.tvAmountNo2.text = if (second == null) "--" else NumberUtils.formatMoney(second.total)
        //3
        holder.ivAvatarNo3.load(third?.avatar ?: "") {
            crossfade(true)
            allowHardware(false)
            placeholder(R.drawable.dy_img_avatar_def)
            error(R.drawable.dy_img_avatar_def)
        }
        //name
        holder.tvNameNo3.text = when {
            third == null -> "--"
            !TextUtils.isEmpty(third.teamName) -> third.teamName
            !TextUtils.isEmpty(third.name) -> third.name
            else -> third.username
        }
        //accumulated
        holder.tvAmountNo3.text = if (third == null) "--" else NumberUtils.formatMoney(third.total)
    }

    /**
     * With 0 entries there are no rows, 1 to 3 entries give only the header, and 5 entries give 3
     * rows: the header plus entries 3 and 4.
     */
    override fun getItemCount(): Int = when {
        mData == null || mData.size == 0 -> 0
        mData.size <= 3 -> 1 //不超过三项时列表仅有一个头部
        else -> mData.size - 2 //头部展示前三项，其余每项占一行
    }

    override fun getItemViewType(position: Int): Int = if (position == 0) ITEM_TYPE_HEADER else ITEM_TYPE_ITEM

    /**
     * Holds the header's nine views, found once when the holder is created. Rank 1 sits in the
     * center slot, rank 2 on the left and rank 3 on the right.
     */
    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivAvatarNo1: CircleImageView = itemView.findViewById(R.id.iv_avatar_center)//1（图片）
        val tvNameNo1: TextView = itemView.findViewById(R.id.tv_name_center)//1（姓名）
        val tvAmountNo1: TextView = itemView.findViewById(R.id.tv_amount_center)//1（累计金额）

        val ivAvatarNo2: CircleImageView = itemView.findViewById(R.id.iv_avatar_left)//2（图片）
        val tvNameNo2: TextView = itemView.findViewById(R.id.tv_name_left)//2（姓名）
        val tvAmountNo2: TextView = itemView.findViewById(R.id.tv_amount_left)//2（累计金额）

        val ivAvatarNo3: CircleImageView = itemView.findViewById(R.id.iv_avatar_right)//3（图片）
        val tvNameNo3: TextView = itemView.findViewById(R.id.tv_name_right)//3（姓名）
        val tvAmountNo3: TextView = itemView.findViewById(R.id.tv_amount_right)//3（累计金额）
    }

    /**
     * Caches no views, so onBindViewHolder looks up each view with findViewById on every bind.
     */
    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
