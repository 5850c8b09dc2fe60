/*
 * Shows a paged list of articles on BaseListFragment without any type filter. onViewCreated
 * requests page 1, and onRequest forwards each page to ArticleListPresenter. bindArticleList
 * passes the results to loadData, and convert fills each row with a cover and a title. onItemClick
 * opens the tapped article's url under its title.
 */
package cn.obranor.hm.mvp.setting.view

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.obranor.hm.R
import cn.obranor.hm.mvp.WebActivity
import cn.obranor.hm.mvp.bean.BannerBean
import cn.obranor.hm.mvp.setting.contract.ArticleListContract
import cn.obranor.hm.mvp.setting.presenter.ArticleListPresenter

import coil.load

import com.wareroom.lib_base.ui.BaseListFragment
import com.wareroom.lib_base.ui.adapter.SimpleAdapter

/**
 * 讲武堂: a list of articles; tapping one opens it in WebActivity.
 */
class JiangWuTangFragment : BaseListFragment<BannerBean, ArticleListPresenter>(),
    ArticleListContract.View {

    override fun getContentView(): Int {
        return R.layout.dy_fragment_jiang_wu_tang
    }

    override fun getItemLayout(): Int {
        return R.layout.dy_item_article
    }

    override fun getPresenter(): ArticleListPresenter {
        return ArticleListPresenter(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Page numbers start at 1, and the same value goes to onRequest, so mCurrentPage matches
        // the page in flight.
        mCurrentPage = 1
        showLoadingView()
        onRequest(mCurrentPage)
    }

    override fun onRequest(page: Int) {
        mPresenter?.fetchArticleList(page)
    }

    override fun bindArticleList(data: MutableList<BannerBean>?) {
        loadData(data)
    }

    override fun convert(viewHolder: SimpleAdapter.SimpleViewHolder?, position: Int, data: BannerBean?) {
        // A null article or thumb gives the loader an empty string, and a missing title leaves the
        // text empty.
        viewHolder?.itemView?.findViewById<ImageView>(R.id.iv_cover)?.load(data?.thumb ?: "") {
            crossfade(true)
        }
        viewHolder?.itemView?.findViewById<TextView>(R.id.tv_title)?.text = data?.title ?: ""
    }

    override fun onItemClick(data: BannerBean?, position: Int) {
        // An article without a url has nothing to open.
        if (data == null || data.url.isNullOrBlank()) return
        // A null title opens the page with an empty title; url is non-null here because of the
        // isNullOrBlank check.
        WebActivity.openWebActivity(requireContext(), data.title ?: "", data.url)
    }

    companion object {
        /**
         * The arguments bundle is empty because this fragment takes no parameters.
         */
        fun newInstance(): JiangWuTangFragment {
            val args = Bundle()
            val fragment = JiangWuTangFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
