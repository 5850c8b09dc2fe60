/*
 * Shows a paged ranking list, plus a header row for the signed-in user, inside a
 * SmartRefreshLayout wrapped by a LoadingLayout. Pull-to-refresh, the reload button and the first
 * load all reset to page 1, while load-more asks for mCurrentPage. Each request goes through the
 * presenter, and its answer comes back in bindRankData. That method reads the shared isLoadMore
 * flag to decide whether to replace or append the adapter's data. It moves mCurrentPage forward
 * only after a non-empty page, so the flag must be set before each request goes out.
 */
package cn.obranor.hm.mvp.ranking.view

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.obranor.hm.R
import cn.obranor.hm.mvp.bean.MyRank
import cn.obranor.hm.mvp.bean.RankBean
import cn.obranor.hm.mvp.ranking.contract.RankContract
import cn.obranor.hm.mvp.ranking.presenter.RankPresenter
import cn.obranor.hm.mvp.ranking.view.adapter.RankingPersonalAdapter

import coil.load

import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.wareroom.lib_base.ui.BaseFragment
import com.wareroom.lib_base.utils.NumberUtils
import com.wareroom.lib_base.utils.cache.MMKVUtil
import com.wareroom.lib_base.widget.LoadingLayout

/**
 * @Description 业绩排行-个人
 */
class RankingPersonalFragment : BaseFragment<RankPresenter>(), OnRefreshListener,
    OnLoadMoreListener, LoadingLayout.OnViewClickListener, RankContract.View {
    /**
     * Records which kind of request is in flight so that bindRankData knows whether to append or
     * replace; every request entry point sets it first.
     */
    private var isLoadMore = false
    /**
     * Holds the next page to fetch, not the last page shown. It stays unchanged when a page comes
     * back empty, so the next load-more asks for the same page again.
     */
    private var mCurrentPage = 1
    var mAdapter: RankingPersonalAdapter? = null

    override fun getPresenter(): RankPresenter = RankPresenter(this)

    override fun getContentView(): Int = R.layout.dy_fragment_ranking_personal

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        setupRefreshLayout()
        setupLoadLayout()

        loadRankingData()
    }

    private fun setupRecyclerView() {
        mAdapter = RankingPersonalAdapter()
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = mAdapter
    }

    private fun setupRefreshLayout() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)
            .setRefreshHeader(ClassicsHeader(context))
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)
            .setRefreshFooter(ClassicsFooter(context))
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener(this)
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnLoadMoreListener(this)
    }

    private fun showEmpty() {
        requireView().findViewById<LoadingLayout>(R.id.loading_layout).showEmpty()
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore(false)
    }

    private fun showLoadView() {
        requireView().findViewById<LoadingLayout>(R.id.loading_layout).showLoading()
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore(false)
    }

    private fun setupLoadLayout() {
        requireView().findViewById<LoadingLayout>(R.id.loading_layout)
            .setOnViewClickListener(this)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        isLoadMore = false
        mCurrentPage = DEF_START_PAGE
        request(mCurrentPage)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        isLoadMore = true
        request(mCurrentPage)
    }

    override fun onReloadClick() {
        mCurrentPage = DEF_START_PAGE
        request(mCurrentPage)
    }

    /**
     * The page is passed straight through, and the result returns asynchronously through
     * bindRankData.
     */
    private fun request(page: Int) {
        mPresenter?.fetchRank("2", page)
    }

    /**
     * 创建Fragment
     */
    companion object {
        private const val DEF_START_PAGE = 1  //起始分页
        /**
         * Builds the fragment with an empty arguments bundle, so the fragment takes no parameters.
         */
        fun newInstance(): RankingPersonalFragment {
            val args = Bundle()
            val fragment = RankingPersonalFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Calls onRefresh directly instead of starting the header animation, so the loading view is
     * what the user sees during the first fetch.
     */
    private fun loadRankingData() {
        showLoadView()
        // The cast works because SmartRefreshLayout implements RefreshLayout.
        onRefresh(requireView().findViewById<View>(R.id.refresh_layout) as RefreshLayout)
    }

    /**
     * Example: a refresh returns 10 items, so the data is replaced, the page goes from 1 to 2 and
     * load-more is turned on. A later load-more that returns nothing keeps the page at 2 and still
     * ends the footer animation.
     */
    override fun bindRankData(data: RankBean?) {
        // This runs before mCurrentPage is advanced, so on a refresh response the header still
        // sees page 1 and gets updated.
        bindMYTeam(data?.myRank)
        if (isLoadMore) {
            mAdapter?.appendData(data?.list)
            // 加载到数据后翻到下一页
            if (!data?.list.isNullOrEmpty()) {
                mCurrentPage++
            }
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
        } else {
            mAdapter!!.setData(data?.list)
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            // 首页没数据，就显示空页面
            if (data?.list == null || data.list!!.isEmpty()) {
                showEmpty()
            } else {
                mCurrentPage++
                requireView().findViewById<LoadingLayout>(R.id.loading_layout).showSuccess()
            }
        }
        // Load-more stays available after any load-more response, but after a refresh only if the
        // first page had items.
        if (isLoadMore || !data?.list.isNullOrEmpty()) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore(true)
        }
    }

    private fun bindMYTeam(myRank: MyRank?) {
        // Only refresh responses update the header. By the time any load-more answer arrives, the
        // page is already past 1.
        if (mCurrentPage != 1) return
        requireView().findViewById<TextView>(R.id.tv_no_my).text =
                if (TextUtils.isEmpty(myRank?.rank) || "0" == myRank?.rank) {
                    "未上榜"
                } else {
                    myRank?.rank
                }
        requireView().findViewById<TextView>(R.id.tv_name_my).text =
                if (TextUtils.isEmpty(MMKVUtil.getNick())) {
                    MMKVUtil.getUserName()
                } else {
                    MMKVUtil.getNick()
                }
        requireView().findViewById<TextView>(R.id.tv_amount_my).text = NumberUtils.formatMoney(myRank?.total)
        requireView().findViewById<ImageView>(R.id.iv_avatar_my).run {
            val avatar = MMKVUtil.getAvatar()
            this.load(avatar){
                crossfade(true)
                // Hardware bitmaps are turned off for this image.
                allowHardware(false)
                // The same default avatar is used while loading and when loading fails.
                placeholder(R.drawable.dy_img_avatar_def)
                error(R.drawable.dy_img_avatar_def)
            }
        }
    }
}
