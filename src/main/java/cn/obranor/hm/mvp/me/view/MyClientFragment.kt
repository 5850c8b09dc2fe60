/*
 * Lists the user's clients page by page on top of BaseListFragment. The first page is requested as
 * the view is created. onRequest forwards a page number to the presenter, whose reply comes back
 * through bindClientList into loadData, and convert fills each row.
 */
package cn.obranor.hm.mvp.me.view

import android.os.Bundle
import android.view.View
import android.widget.TextView

import cn.obranor.hm.R
import cn.obranor.hm.mvp.bean.ClientBean
import cn.obranor.hm.mvp.me.contract.ClientListContract
import cn.obranor.hm.mvp.me.presenter.ClientListPresenter

import com.wareroom.lib_base.ui.BaseListFragment
import com.wareroom.lib_base.ui.adapter.SimpleAdapter
import com.wareroom.lib_base.utils.DateTimeUtils

/**
 * 我的客户 list, page by page.
 */
class MyClientFragment : BaseListFragment<ClientBean, ClientListPresenter>(),
    ClientListContract.View {

    override fun getContentView(): Int {
        return R.layout.dy_fragment_my_client
    }

    override fun getItemLayout(): Int {
        return R.layout.dy_item_client
    }

    override fun getPresenter(): ClientListPresenter {
        return ClientListPresenter(this)
    }

    /**
     * The page is reset to 1 before the first request, so a recreated view starts over from the
     * first page.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mCurrentPage = 1
        showLoadingView()
        onRequest(mCurrentPage)
    }

    override fun onRequest(page: Int) {
        mPresenter?.fetchClientList(page)
    }

    /**
     * loadData receives the page as it is, null included.
     */
    override fun bindClientList(data: MutableList<ClientBean>?) {
        loadData(data)
    }

    /**
     * Each field shows "--" when it is blank or missing. A non-blank add_time that does not parse
     * as a number is formatted as 0 ms; "90" becomes 90000 ms.
     */
    override fun convert(viewHolder: SimpleAdapter.SimpleViewHolder?, position: Int, data: ClientBean?) {
        viewHolder?.itemView?.findViewById<TextView>(R.id.tv_name)?.text =
            if (data?.name.isNullOrBlank()) "--" else data?.name
        viewHolder?.itemView?.findViewById<TextView>(R.id.tv_mobile)?.text =
            if (data?.mobile.isNullOrBlank()) "--" else data?.mobile
        // add_time is in seconds.
        viewHolder?.itemView?.findViewById<TextView>(R.id.tv_date)?.text =
            if (data?.add_time.isNullOrBlank()) "--" else DateTimeUtils.getYYYYMMDDHHMMSS((data?.add_time?.toLongOrNull() ?: 0) * 1000)
    }

    override fun onItemClick(data: ClientBean?, position: Int) {
    }

    companion object {
        /**
         * Builds the fragment with an empty argument bundle; nothing is read from it.
         */
        fun newInstance(): MyClientFragment {
            val args = Bundle()
            val fragment = MyClientFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
