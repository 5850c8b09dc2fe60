/*
 * Shows one type's products as a paged list built on BaseListFragment. newInstance stores the type
 * id in the arguments, and onViewCreated reads it back and requests page 1. onRequest sends the id
 * and page to ProductListPresenter, and bindProductList passes each returned page to loadData,
 * whose rows are filled by convert.
 */
package cn.obranor.hm.mvp.order.view

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.obranor.hm.R
import cn.obranor.hm.mvp.bean.ProductBean
import cn.obranor.hm.mvp.order.contract.ProductListContract
import cn.obranor.hm.mvp.order.presenter.ProductListPresenter

import coil.load

import com.wareroom.lib_base.ui.BaseListFragment
import com.wareroom.lib_base.ui.adapter.SimpleAdapter
import com.wareroom.lib_base.utils.NumberUtils

/**
 * The products of one machine type, page by page.
 */
class ProductListFragment : BaseListFragment<ProductBean, ProductListPresenter>(),
    ProductListContract.View {
    private var mTypeId: String = ""

    override fun getContentView(): Int {
        return R.layout.dy_fragment_product_list
    }

    override fun getItemLayout(): Int {
        return R.layout.dy_item_product
    }

    override fun getPresenter(): ProductListPresenter {
        return ProductListPresenter(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This must be set before onRequest below, which sends mTypeId; a fragment created without
        // the argument requests with an empty id.
        mTypeId = arguments?.getString(ARGUMENT_TYPE_ID) ?: ""
        mCurrentPage = 1
        showLoadingView()
        onRequest(mCurrentPage)
    }

    override fun onRequest(page: Int) {
        mPresenter?.fetchProductList(mTypeId, page)
    }

    override fun bindProductList(data: MutableList<ProductBean>?) {
        loadData(data)
    }

    override fun convert(viewHolder: SimpleAdapter.SimpleViewHolder?, position: Int, data: ProductBean?) {
        // A null product or thumb passes an empty string to the image loader.
        viewHolder?.itemView?.findViewById<ImageView>(R.id.iv_cover)?.load(data?.thumb ?: "") {
            crossfade(true)
        }
        viewHolder?.itemView?.findViewById<TextView>(R.id.tv_name)?.text = data?.name ?: "--"
        // The price text comes from NumberUtils.formatMoney; name and price both show "--" for a
        // null row.
        viewHolder?.itemView?.findViewById<TextView>(R.id.tv_price)?.text =
            if (data == null) "--" else NumberUtils.formatMoney(data.price)
    }

    override fun onItemClick(data: ProductBean?, position: Int) {
    }

    companion object {
        /**
         * The same key is written by newInstance and read in onViewCreated.
         */
        private const val ARGUMENT_TYPE_ID = "typeID"

        fun newInstance(typeId: String): ProductListFragment {
            val args = Bundle()
            args.putString(ARGUMENT_TYPE_ID, typeId)
            val fragment = ProductListFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
