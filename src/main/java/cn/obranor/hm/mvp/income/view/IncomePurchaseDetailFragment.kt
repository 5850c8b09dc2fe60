/*
 * Shows a paged list of claim reward entries for one chosen day or month, with three totals in a
 * header above it. The data type read from the arguments picks the header labels, the date picker
 * mode, the displayed date format and the date string sent to the presenter. Choosing a date
 * stores it in mCheckedDate and calls autoRefresh on the refresh layout. onRequest then builds the
 * query from that stored date, and the presenter's reply arrives in bindIncomeDetail, which fills
 * the header and passes the rows to loadData.
 */
package cn.obranor.hm.mvp.income.view

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.obranor.hm.R
import cn.obranor.hm.mvp.bean.DetailBean
import cn.obranor.hm.mvp.bean.IncomeDetailBean
import cn.obranor.hm.mvp.income.contract.IncomeDetailContract
import cn.obranor.hm.mvp.income.presenter.IncomeDetailPresenter

import com.github.gzuliyujiang.wheelpicker.DatePicker
import com.github.gzuliyujiang.wheelpicker.entity.DateEntity
import com.wareroom.lib_base.ui.BaseListFragment
import com.wareroom.lib_base.ui.adapter.SimpleAdapter
import com.wareroom.lib_base.utils.DateTimeUtils
import com.wareroom.lib_base.utils.NumberUtils

import java.util.Calendar
import java.util.Date

class IncomePurchaseDetailFragment : BaseListFragment<DetailBean, IncomeDetailPresenter>(),
        IncomeDetailContract.View {
    /**
     * Stays null until onDateChecked runs, and fetchIncomeData sends no request while it is null.
     */
    private var mCheckedDate: Date? = null
    /**
     * Built on the first tap and reused afterwards, so its wheel mode is fixed by mDataType at
     * that moment.
     */
    private var mDatePicker: DatePicker? = null
    private var mDataType: String? = DATA_TYPE_DAY

    override fun getItemLayout(): Int {
        return R.layout.dy_item_income_purchase_detail
    }

    override fun getContentView(): Int {
        return R.layout.dy_fragment_income_purchase_detail
    }

    override fun getPresenter(): IncomeDetailPresenter? {
        return IncomeDetailPresenter(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Read before super so that onViewCreated and every later step see the chosen type. An
        // absent key falls back to day.
        mDataType = arguments?.getString(ARGUMENT_IN_DATA_TYPE, DATA_TYPE_DAY)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each label pair names the current period here and the previous period in textView1,
        // matching the header fields.
        requireView().findViewById<TextView>(R.id.tv_date_description).text =
                if (mDataType == DATA_TYPE_MONTH) {
                    "本月申领奖励/元"
                } else {
                    "今日申领奖励/元"
                }
        requireView().findViewById<TextView>(R.id.textView1).text =
                if (mDataType == DATA_TYPE_MONTH) {
                    "上月申领奖励/元"
                } else {
                    "昨日申领奖励/元"
                }
        requireView().findViewById<TextView>(R.id.tv_date).setOnClickListener {
            showDatePicker()
        }
        // Selects today at once, so the date text is set and the first refresh starts without any
        // user input.
        onDateChecked(Date())
    }

    override fun onRequest(page: Int) {
        fetchIncomeData(page)
    }

    override fun convert(viewHolder: SimpleAdapter.SimpleViewHolder?, position: Int, data: DetailBean?) {
        viewHolder?.itemView?.findViewById<TextView>(R.id.tv_title)?.text = "申领奖励"
        // A null row shows "--" instead of a formatted price.
        viewHolder?.itemView?.findViewById<TextView>(R.id.tv_amount)?.text = if (data == null) "--" else NumberUtils.numberScale(data.price)
        // A blank or missing order number leaves the note empty rather than showing "null".
        viewHolder?.itemView?.findViewById<TextView>(R.id.tv_note)?.text = "${if (data?.order_no.isNullOrBlank()) "" else data?.order_no}"
        // add_time is taken as seconds and scaled to milliseconds, so 1700000000 becomes
        // 1700000000000. A missing value becomes 0, which formats the epoch rather than "--".
        viewHolder?.itemView?.findViewById<TextView>(R.id.tv_date)?.text = if (data == null) "--" else DateTimeUtils.getYYYYMMDDHHMMSS((data.add_time?.toLong() ?: 0) * 1000)
    }

    override fun onItemClick(data: DetailBean?, position: Int) {
    }

    override fun bindIncomeDetail(data: IncomeDetailBean?) {
        bindHeaderData(data)
        loadData(data?.detailList)
    }

    private fun bindHeaderData(data: IncomeDetailBean?) {
        // A null bean shows "--" in all three header fields. Otherwise current, subLeft and
        // subRight are formatted the same way as the list amounts.
        requireView().findViewById<TextView>(R.id.tv_amount).text = if (data != null) NumberUtils.numberScale(data.current) else "--"
        requireView().findViewById<TextView>(R.id.tv_amount_activation).text = if (data != null) NumberUtils.numberScale(data.subLeft) else "--"
        requireView().findViewById<TextView>(R.id.tv_amount_transfer).text = if (data != null) NumberUtils.numberScale(data.subRight) else "--"
    }

    private fun showDatePicker() {
        if (mDatePicker == null) {
            val endDate = Calendar.getInstance()
            val startDate = Calendar.getInstance()
            // The start of the range is January 1 of the year twenty years before the current one.
            // MONTH is zero-based here, which is why one is added when building the DateEntity.
            startDate.set(Calendar.YEAR, endDate.get(Calendar.YEAR) - 20)
            startDate.set(Calendar.MONTH, 0)
            startDate.set(Calendar.DATE, 1)
            mDatePicker = DatePicker(requireActivity())
            // 0: 年月日, 1: 年月
            mDatePicker?.wheelLayout?.setDateMode(if (mDataType == DATA_TYPE_DAY) 0 else 1)
            mDatePicker?.wheelLayout?.setDateLabel("年", "月", "日")
            // The range ends at today and today is the default selection, so future dates cannot
            // be picked.
            mDatePicker?.wheelLayout?.setRange(
                    DateEntity.target(startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH) + 1, startDate.get(Calendar.DATE)),
                    DateEntity.today(),
                    DateEntity.today())
            mDatePicker?.titleView?.text = "选择日期"
            mDatePicker?.titleView?.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_333333))
            mDatePicker?.titleView?.textSize = 18f
            mDatePicker?.cancelView?.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_999999))
            mDatePicker?.cancelView?.textSize = 14f
            mDatePicker?.okView?.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
            mDatePicker?.okView?.textSize = 14f
            mDatePicker?.contentView?.setBackgroundColor(Color.TRANSPARENT)
            mDatePicker?.bodyView?.setBackgroundColor(Color.WHITE)
            mDatePicker?.topLineView?.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.dy_color_divider))
            mDatePicker?.headerView?.setBackgroundResource(R.drawable.dy_shape_ffffff_radius_top_6)
            mDatePicker?.setOnDatePickedListener { year, month, day ->
                val checkedDate = Calendar.getInstance()
                if (mDataType == DATA_TYPE_MONTH) {
                    checkedDate.set(Calendar.YEAR, year)
                    // The picker's month is one-based while Calendar's is zero-based. The hour and
                    // minute fields keep the current time.
                    checkedDate.set(Calendar.MONTH, month - 1)
                    // 固定为1号，避免所选月份天数不足时顺延到下个月
                    checkedDate.set(Calendar.DATE, 1)
                } else {
                    checkedDate.set(Calendar.YEAR, year)
                    checkedDate.set(Calendar.MONTH, month - 1)
                    checkedDate.set(Calendar.DATE, day)
                }
                onDateChecked(checkedDate.time)
            }
        }
        // Only shows the dialog when it is not already open, so repeated taps don't stack it.
        if (mDatePicker?.isShowing == false) {
            mDatePicker?.show()
        }
    }

    /**
     * @param date 选中的日期
     */
    private fun onDateChecked(date: Date) {
        // Stored before refreshing so the request that the refresh triggers reads the new date.
        mCheckedDate = date
        if (mDataType == DATA_TYPE_MONTH) {
            requireView().findViewById<TextView>(R.id.tv_date).text = DateTimeUtils.formatDate(date.time, "yyyy年MM月")
        } else {
            requireView().findViewById<TextView>(R.id.tv_date).text = DateTimeUtils.formatDate(date.time, "yyyy年MM月dd日")
        }
        mRefreshLayout.autoRefresh()
    }

    /**
     * 获取收益数据
     */
    private fun fetchIncomeData(pageNumber: Int) {
        if (mCheckedDate == null) {
            showToast("请选择日期")
            return
        }
        // The displayed date and the request date use different patterns, for example "yyyy年MM月"
        // on screen but "yyyy-MM" in the query for a month.
        val date: String = if (mDataType == DATA_TYPE_MONTH) {
            DateTimeUtils.formatDate(mCheckedDate!!.time, "yyyy-MM")
        } else {
            DateTimeUtils.formatDate(mCheckedDate!!.time, "yyyy-MM-dd")
        }
        // The page number from the list base class is passed through unchanged along with the
        // fixed first argument.
        mPresenter?.fetchIncomeDetail("4", date, pageNumber)
    }

    companion object {
        private const val ARGUMENT_IN_DATA_TYPE = "dataType"
        const val DATA_TYPE_DAY = "day"
        const val DATA_TYPE_MONTH = "month"

        /**
         * The type travels in the fragment arguments rather than a field, so it is still there
         * when the system recreates the fragment and onCreateView reads it again.
         */
        fun newInstance(dataType: String): IncomePurchaseDetailFragment {
            val agent = Bundle()
            agent.putString(ARGUMENT_IN_DATA_TYPE, dataType)
            val fragment = IncomePurchaseDetailFragment()
            fragment.arguments = agent
            return fragment
        }
    }
}
