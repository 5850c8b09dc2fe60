/*
 * Draws a vertical bar chart as a list, where each purchase's bar height is its num scaled against
 * the largest num in the data. setData fills the list and records that maximum, and
 * onBindViewHolder then sizes and colours each bar from it.
 */
package cn.obranor.hm.mvp.me.view.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import cn.obranor.hm.R
import cn.obranor.hm.mvp.bean.Purchase

import com.wareroom.lib_base.ui.adapter.BaseAdapter
import com.wareroom.lib_base.utils.DimensionUtils

import kotlinx.android.synthetic.main.dy_item_member_barchart.view.*

import java.math.BigDecimal

/**
 * 会员营业额
 */
class MemberBarchartAdapter(context: Context) : BaseAdapter<Purchase, MemberBarchartAdapter.BarCartViewHolder>() {

    private var mContext: Context? = null
    /**
     * Height of a bar whose num equals the maximum: 110dp, converted to pixels once at
     * construction.
     */
    private var mBarMaxHeight: Int = 0//单位：px
    /**
     * Largest num in the current data; 0 when the list is empty or no item has a num.
     */
    private var mMaxValue = 0L

    init {
        this.mContext = context
        this.mBarMaxHeight = DimensionUtils.dp2px(context, 110)
    }

    //设置数据
    override fun setData(data: MutableList<Purchase>?) {
        if (mData == null) {
            mData = ArrayList()
        } else {
            mData.clear()
        }
        // Reset so that a maximum left over from earlier data cannot shrink the new bars.
        mMaxValue = 0L
        if (data != null && data.isNotEmpty()) {
            (data.indices).forEach {
                //变量最大值
                mMaxValue = maxOf(mMaxValue, data[it]?.num?.toLong() ?: 0)
                mData.add(data[it])
            }
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BarCartViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.dy_item_member_barchart, parent, false)
        return BarCartViewHolder(view)
    }

    override fun onBindViewHolder(holder: BarCartViewHolder, position: Int) {
        val purchase = if (mData != null && position < mData.size) {
            mData[position]
        } else {
            null
        }

        //1,获取实际的高度
        var numBigDecimal: BigDecimal?
        if (mMaxValue > 0 && !TextUtils.isEmpty(purchase?.num)) {
            // Height is num / max * bar height, with the division kept to 10 decimal places and
            // rounded half up; for example, num 50, max 200 and a 330px bar give 82.5.
            numBigDecimal = BigDecimal(purchase?.num!!)
                .divide(BigDecimal(mMaxValue.toDouble().toString()), 10, BigDecimal.ROUND_HALF_UP)
                .multiply(BigDecimal.valueOf(mBarMaxHeight.toLong()))
        } else {
            numBigDecimal = BigDecimal.ZERO
        }

        //设置颜色
        var color: Int? = null
        // Every item equal to the maximum gets the primary colour, so tied items all stand out; a
        // missing purchase compares null and gets the lighter colour.
        if (purchase?.num?.toLong() == mMaxValue) {
            mContext?.let {
                color = ContextCompat.getColor(it, R.color.colorPrimary)
            }
        } else {
            mContext?.let {
                color = ContextCompat.getColor(it, R.color.color_D3E8FF)
            }
        }

        if (color != null) {
            holder.itemView.view_bar.setBackgroundColor(color!!)
        }

        //2,设置柱子高度
        val layoutParams = holder.itemView.view_bar.layoutParams
        // toInt drops the fraction, so 82.5 becomes 82px; an empty num or a zero maximum gives a
        // flat bar.
        layoutParams.height = numBigDecimal?.toInt() ?: 0
        holder.itemView.view_bar.layoutParams = layoutParams

        //日期
        holder.itemView.tv_date.text = purchase?.inputTime ?: "--"
        //创建营业额
        holder.itemView.tv_value.text = purchase?.num ?: "--"
        //设置颜色
        color?.let {
            holder.itemView.tv_value.setTextColor(it)
        }
    }

    override fun getItemCount(): Int {
        return mData?.size ?: 0
    }


    class BarCartViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
