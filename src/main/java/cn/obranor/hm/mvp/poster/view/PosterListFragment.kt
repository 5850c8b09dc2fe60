/*
 * Shows one type's posters as a paged list built on BaseListFragment. newInstance stores the type
 * id in the arguments, and onViewCreated reads it back and requests page 1. onRequest sends the id
 * and page to PosterListPresenter, and bindPosterList passes each returned page to loadData, whose
 * rows are filled by convert.
 */
package cn.obranor.hm.mvp.poster.view

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.obranor.hm.R
import cn.obranor.hm.mvp.bean.PosterItemBean
import cn.obranor.hm.mvp.poster.contract.PosterListContract
import cn.obranor.hm.mvp.poster.presenter.PosterListPresenter

import coil.load

import com.wareroom.lib_base.ui.BaseListFragment
import com.wareroom.lib_base.ui.adapter.SimpleAdapter

/**
 * The posters of one type, page by page.
 */
class PosterListFragment : BaseListFragment<PosterItemBean, PosterListPresenter>(),
    PosterListContract.View {
    private var mTypeId: String = ""

    override fun getContentView(): Int {
        return R.layout.dy_fragment_poster_list
    }

    override fun getItemLayout(): Int {
        return R.layout.dy_item_poster
    }

    override fun getPresenter(): PosterListPresenter {
        return PosterListPresenter(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This must be set before onRequest below, which sends mTypeId; a missing argument gives
        // an empty id.
        mTypeId = arguments?.getString(ARGUMENT_TYPE_ID) ?: ""
        mCurrentPage = 1
        showLoadingView()
        onRequest(mCurrentPage)
    }

    override fun onRequest(page: Int) {
        mPresenter?.fetchPosterList(mTypeId, page)
    }

    override fun bindPosterList(data: MutableList<PosterItemBean>?) {
        loadData(data)
    }

    override fun convert(viewHolder: SimpleAdapter.SimpleViewHolder?, position: Int, data: PosterItemBean?) {
        // A null poster or thumb passes an empty string to the image loader.
        viewHolder?.itemView?.findViewById<ImageView>(R.id.iv_cover)?.load(data?.thumb ?: "") {
            crossfade(true)
        }
        // A missing title leaves the text empty rather than showing "--".
        viewHolder?.itemView?.findViewById<TextView>(R.id.tv_title)?.text = data?.title ?: ""
    }

    override fun onItemClick(data: PosterItemBean?, position: Int) {
    }

    companion object {
        /**
         * The same key is written by newInstance and read in onViewCreated.
         */
        private const val ARGUMENT_TYPE_ID = "typeID"

        /**
         * A null type id is sent as "".
         */
        fun newInstance(typeId: String?): PosterListFragment {
            val args = Bundle()
            args.putString(ARGUMENT_TYPE_ID, typeId ?: "")
            val fragment = PosterListFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
