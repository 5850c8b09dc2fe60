/*
 * Feeds a RecyclerView with a ranking in which the first three entries share one header row and
 * every later entry gets its own row. getItemCount compresses the list so position 0 is the header
 * and each position p ≥ 1 shows mData[p + 2]. getItemViewType marks only position 0 as the header,
 * and onCreateViewHolder inflates the matching layout. onBindViewHolder then either fills the
 * podium through bindHeaderData or fills one row, choosing the row's rounded background from where
 * it sits in the list. Avatars are loaded asynchronously with Coil into circular image views.
 */
package cn.obranor.hm.mvp.ranking.view.adapter

import android.content.Context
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
import coil.Coil
import coil.ImageLoader
import coil.request.ImageRequest
import com.wareroom.lib_base.ui.adapter.BaseAdapter
import com.wareroom.lib_base.widget.image_view.CircleImageView

/**
 * desc 激活排行适配器
 */
class RankingActivationAdapter :
    BaseAdapter<RankItemBean, RecyclerView.ViewHolder>() {

    /**
     * View types returned by getItemViewType; onCreateViewHolder treats any value other than
     * ITEM_TYPE_HEADER as a list row.
     */
    companion object ItemType {
        //排行前3的布局
        const val ITEM_TYPE_HEADER = 1

        //第4名及之后的排行布局
        const val ITEM_TYPE_ITEM = 2
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == ITEM_TYPE_HEADER) {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.dy_header_ranking_list, parent, false)
            return HeaderViewHolder(view)
        }
        val view = LayoutInflater.from(parent.context).inflate(R.layout.dy_item_ranking_list, parent, false)
        return ItemViewHolder(view)
    }

    /**
     * Binding dispatches on the holder's class, which onCreateViewHolder already chose from the
     * view type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeaderViewHolder) {
            bindHeaderData(holder)
        } else if (holder is ItemViewHolder) {
            var bean: RankItemBean? = null
            // Row positions start at 1 and the first three entries sit in the header, so row p
            // shows index p + 2. For positions inside getItemCount this index is in range; if bean
            // stays null, the text fields show "--" or an empty rank.
            if (this.mData.size > position + 2) {
                bean = this.mData[position + 2]
            }
            // Makes the row itself transparent so that only the shaped drawable on view_bg gives
            // the card its look.
            holder.itemView.setBackgroundColor(0)
            // The rows together form one white card. Position 1 is the top row: it is rounded on
            // all corners when it is the only row (4 entries give one row), and on the top corners
            // otherwise. A row with p + 3 == size is the last one; for example, 6 entries give
            // rows 1 to 3, and row 3 gets bottom corners. Rows in between stay square.
            holder.itemView.findViewById<View>(R.id.view_bg).background = if (position == 1) {
                if (this.mData.size == 4) {
                    //就一条数据
                    ContextCompat.getDrawable(holder.itemView.context, R.drawable.dy_shape_ffffff_radius_6)
                } else {
                    ContextCompat.getDrawable(holder.itemView.context, R.drawable.dy_shape_ffffff_radius_top_6)
                }
            } else if (position + 3 == this.mData.size) {
                //底部的条目
                ContextCompat.getDrawable(holder.itemView.context, R.drawable.dy_shape_ffffff_radius_bottom_6)
            } else {
                ContextCompat.getDrawable(holder.itemView.context, R.drawable.dy_shape_ffffff)
            }

            holder.itemView.findViewById<TextView>(R.id.tv_no).text = bean?.rank ?: ""
            holder.itemView.findViewById<TextView>(R.id.tv_name).text =
                if (bean == null) "--" else if (TextUtils.isEmpty(bean.name)) bean.username else bean.name
            holder.itemView.findViewById<TextView>(R.id.tv_amount).text =
                if (bean?.total.isNullOrBlank()) "--" else bean?.total
            val ivAvatar: ImageView = holder.itemView.findViewById<CircleImageView>(R.id.iv_avatar)
            val context: Context = ivAvatar.context
            val imageLoader: ImageLoader = Coil.imageLoader(context)
            val builder = ImageRequest.Builder(ivAvatar.context).data(bean?.avatar ?: "").target(ivAvatar)
            builder.crossfade(true)
            // Tells Coil not to use hardware bitmaps, so the decoded avatar is an ordinary
            // software bitmap.
            builder.allowHardware(false)
            // The placeholder and the error image are the same default avatar, so a slow load and
            // a failed load look alike.
            builder.placeholder(R.drawable.dy_img_avatar_def)
            builder.error(R.drawable.dy_img_avatar_def)
            imageLoader.enqueue(builder.build())
        }
    }

    /**
     * 绑定头部数据
     */
    private fun bindHeaderData(holder: HeaderViewHolder) {
        // A slot stays null when the list is too short. With two entries, for example, the third
        // place shows "--" for both name and amount.
        var rankItemBean1: RankItemBean? = null
        var rankItemBean2: RankItemBean? = null
        var rankItemBean3: RankItemBean? = null
        if (mData != null) {
            if (this.mData.size > 0) {
                rankItemBean1 = this.mData[0]
            }
            if (this.mData.size > 1) {
                rankItemBean2 = this.mData[1]
            }
            if (this.mData.size > 2) {
                rankItemBean3 = this.mData[2]
            }
        }
        //第一名
        val ivAvatarNo1: ImageView = holder.ivAvatarNo1
        val context1: Context = ivAvatarNo1.context
        val imageLoader1: ImageLoader = Coil.imageLoader(context1)
        // First place is drawn in the header's centre views (see HeaderViewHolder).
        val builder1 = ImageRequest.Builder(ivAvatarNo1.context).data(rankItemBean1?.avatar ?: "").target(ivAvatarNo1)
        builder1.crossfade(true)
        builder1.allowHardware(false)
        builder1.placeholder(R.drawable.dy_img_avatar_def)
        builder1.error(R.drawable.dy_img_avatar_def)
        imageLoader1.enqueue(builder1.build())
        holder.tvNameNo1.text = if (rankItemBean1 == null) {
            "--"
        } else if (TextUtils.isEmpty(rankItemBean1.name)) {
            rankItemBean1.username
        } else {
            rankItemBean1.name
        }
        holder.tvAmountNo1.text = if (rankItemBean1?.total.isNullOrBlank()) "--" else rankItemBean1?.total
        //第二名
        val ivAvatarNo2: ImageView = holder.ivAvatarNo2
        val context2: Context = ivAvatarNo2.context
        val imageLoader2: ImageLoader = Coil.imageLoader(context2)
        // Second place is drawn in the header's left views.
        val builder2 = ImageRequest.Builder(ivAvatarNo2.context).data(rankItemBean2?.avatar ?: "").target(ivAvatarNo2)
        builder2.crossfade(true)
        builder2.allowHardware(false)
        builder2.placeholder(R.drawable.dy_img_avatar_def)
        builder2.error(R.drawable.dy_img_avatar_def)
        imageLoader2.enqueue(builder2.build())
        holder.tvNameNo2.text = if (rankItemBean2 == null) {
            "--"
        } else if (TextUtils.isEmpty(rankItemBean2.name)) {
            rankItemBean2.username
        } else {
            rankItemBean2.name
        }
        holder.tvAmountNo2.text = if (rankItemBean2?.total.isNullOrBlank()) "--" else rankItemBean2?.total
        //第三名
        val ivAvatarNo3: ImageView = holder.ivAvatarNo3
        val context3: Context = ivAvatarNo3.context
        val imageLoader3: ImageLoader = Coil.imageLoader(context3)
        // Third place is drawn in the header's right views.
        val builder3 = ImageRequest.Builder(ivAvatarNo3.context).data(rankItemBean3?.avatar ?: "").target(ivAvatarNo3)
        builder3.crossfade(true)
        builder3.allowHardware(false)
        builder3.placeholder(R.drawable.dy_img_avatar_def)
        builder3.error(R.drawable.dy_img_avatar_def)
        imageLoader3.enqueue(builder3.build())
        holder.tvNameNo3.text = if (rankItemBean3 == null) {
            "--"
        } else if (TextUtils.isEmpty(rankItemBean3.name)) {
            rankItemBean3.username
        } else {
            rankItemBean3.name
        }
        holder.tvAmountNo3.text = if (rankItemBean3?.total.isNullOrBlank()) "--" else rankItemBean3?.total
    }

    /**
     * No entries give no items, and 1 to 3 entries give only the header. Larger lists give the
     * header plus size − 3 rows; for example, 10 entries give 9 items.
     */
    override fun getItemCount(): Int {
        return if (this.mData == null || this.mData.size == 0) {
            0
        } else if (this.mData.size <= 3) {
            1
        } else {
            this.mData.size - 2
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            ITEM_TYPE_HEADER
        } else {
            ITEM_TYPE_ITEM
        }
    }

    /**
     * The No1, No2 and No3 fields map to the centre, left and right views, so first place sits in
     * the middle of the podium.
     */
    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivAvatarNo1: CircleImageView = itemView.findViewById(R.id.iv_avatar_center)
        val tvNameNo1: TextView = itemView.findViewById(R.id.tv_name_center)
        val tvAmountNo1: TextView = itemView.findViewById(R.id.tv_amount_center)
        val ivAvatarNo2: CircleImageView = itemView.findViewById(R.id.iv_avatar_left)
        val tvNameNo2: TextView = itemView.findViewById(R.id.tv_name_left)
        val tvAmountNo2: TextView = itemView.findViewById(R.id.tv_amount_left)
        val ivAvatarNo3: CircleImageView = itemView.findViewById(R.id.iv_avatar_right)
        val tvNameNo3: TextView = itemView.findViewById(R.id.tv_name_right)
        val tvAmountNo3: TextView = itemView.findViewById(R.id.tv_amount_right)
        val textView1: TextView = itemView.findViewById(R.id.textView1)
        val textView2: TextView = itemView.findViewById(R.id.textView2)
        val textView3: TextView = itemView.findViewById(R.id.textView3)

        /**
         * The three caption labels are fixed text, so they are set once when the header is
         * inflated rather than on each bind.
         */
        init {
            textView1.text = "激活户数"
            textView2.text = "激活户数"
            textView3.text = "激活户数"
        }
    }

    /**
     * Holds no view fields; onBindViewHolder looks up each row's views through itemView every time
     * it binds.
     */
    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
