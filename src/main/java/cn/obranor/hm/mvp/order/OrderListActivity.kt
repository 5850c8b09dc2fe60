/*
 * Lists the user's claim orders with pull-to-refresh and load-more. onReloadClick, onRefresh and
 * onLoadMore each set isLoadMore and ask the presenter for a page. bindOrderList then replaces or
 * appends rows and moves mCurrentPage, and hideLoading closes the refresh states and picks the
 * empty view or the list by the adapter's count.
 */
package cn.obranor.hm.mvp.order

import android.os.Bundle
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.obranor.hm.R
import cn.obranor.hm.mvp.bean.OrderBean
import cn.obranor.hm.mvp.order.contract.OrderListContract
import cn.obranor.hm.mvp.order.presenter.OrderListPresenter

import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.wareroom.lib_base.ui.BaseActivity
import com.wareroom.lib_base.ui.adapter.SimpleAdapter
import com.wareroom.lib_base.utils.DateTimeUtils
import com.wareroom.lib_base.utils.NumberUtils
import com.wareroom.lib_base.widget.LoadingLayout

/**
 * 申领订单: the user's claim orders, page by page.
 */
class OrderListActivity : BaseActivity<OrderListPresenter>(), OrderListContract.View,
    OnRefreshListener, OnLoadMoreListener, LoadingLayout.OnViewClickListener {
    /**
     * Set just before each request and read by bindOrderList to choose between appending and
     * replacing. One flag serves all requests, so the last one set decides how the next reply is
     * bound.
     */
    private var isLoadMore = false
    /**
     * The next page to request: after page 1 binds it becomes 2.
     */
    private var mCurrentPage = 1
    /**
     * Holds every row loaded so far; its count decides the empty view in hideLoading.
     */
    private var mAdapter: SimpleAdapter<OrderBean>? = null

    override fun getPresenter(): OrderListPresenter {
        return OrderListPresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("申领订单")
        setContentView(R.layout.dy_activity_order_list)
        mAdapter = object : SimpleAdapter<OrderBean>(R.layout.dy_item_order) {
            override fun convert(viewHolder: SimpleAdapter.SimpleViewHolder, position: Int, itemData: OrderBean) {
                viewHolder.itemView.findViewById<TextView>(R.id.tv_order_no).text =
                    if (itemData.order_no.isNullOrBlank()) "--" else itemData.order_no
                viewHolder.itemView.findViewById<TextView>(R.id.tv_name).text = itemData.name ?: "--"
                viewHolder.itemView.findViewById<TextView>(R.id.tv_num).text = itemData.num ?: "--"
                // The price is formatted even when it is null; formatMoney decides what that
                // shows.
                viewHolder.itemView.findViewById<TextView>(R.id.tv_amount).text = NumberUtils.formatMoney(itemData.price)
                // add_time is in seconds.
                viewHolder.itemView.findViewById<TextView>(R.id.tv_date).text =
                    if (itemData.add_time.isNullOrBlank()) "--" else DateTimeUtils.getYYYYMMDDHHMMSS((itemData.add_time.toLongOrNull() ?: 0) * 1000)
            }
        }
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = mAdapter
        // The header and footer give the pull-down refresh and the pull-up load-more their
        // visuals, and both listeners point back to this activity.
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setRefreshHeader(ClassicsHeader(this))
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setRefreshFooter(ClassicsFooter(this))
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener(this)
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnLoadMoreListener(this)
        findViewById<LoadingLayout>(R.id.loading_layout).setOnViewClickListener(this)
        // The first load runs through the same path as the reload button of the empty view.
        onReloadClick()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        isLoadMore = false
        // Always page 1 here; mCurrentPage is reset when the reply binds, not in this method.
        mPresenter?.fetchOrderList(1)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        isLoadMore = true
        // Asks for the page after the last non-empty one that was bound.
        mPresenter?.fetchOrderList(mCurrentPage)
    }

    override fun onReloadClick() {
        findViewById<LoadingLayout>(R.id.loading_layout).showLoading()
        isLoadMore = false
        mCurrentPage = 1
        mPresenter?.fetchOrderList(mCurrentPage)
    }

    /**
     * Example: a refresh returns 10 rows, so they replace the list and mCurrentPage goes from 1 to
     * 2. Load-more then asks for page 2, gets 10 rows and goes to 3. An empty page 3 shows no more
     * data, and mCurrentPage stays at 3.
     */
    override fun bindOrderList(data: MutableList<OrderBean>?) {
        if (isLoadMore) {
            mAdapter?.appendData(data)
            // An empty page leaves the page number, so the next load-more asks for it again.
            if (data.isNullOrEmpty()) {
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMoreWithNoMoreData()
            } else {
                mCurrentPage++
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
            }
        } else {
            mAdapter?.setData(data)
            mCurrentPage = 1
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            // Clears any earlier no-more-data state, so load-more works again after a refresh.
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).setNoMoreData(false)
            if (data.isNullOrEmpty()) {
                // An empty first page shows the empty view and leaves mCurrentPage at 1.
                findViewById<LoadingLayout>(R.id.loading_layout).showEmpty()
            } else {
                mCurrentPage++
                findViewById<LoadingLayout>(R.id.loading_layout).showSuccess()
            }
        }
    }

    /**
     * Called on a failed request too, so the refresh or load-more ends and an empty list offers
     * a reload.
     */
    override fun hideLoading() {
        super.hideLoading()
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh(false)
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore(false)
        // Judged by the rows already held, so a failed load-more keeps the earlier pages on
        // screen.
        if ((mAdapter?.itemCount ?: 0) == 0) {
            findViewById<LoadingLayout>(R.id.loading_layout).showEmpty()
        } else {
            findViewById<LoadingLayout>(R.id.loading_layout).showSuccess()
        }
    }
}
