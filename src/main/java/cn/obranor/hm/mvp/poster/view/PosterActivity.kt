/*
 * Poster library screen that asks PosterTypePresenter for categories on create and builds one tab
 * per category when they arrive. bindPosterType pairs each titled type with a PosterListFragment
 * for its id and appends a fixed JiangWuTang tab. It then hands the titles and fragments to
 * SlidingTabLayout over the ViewPager.
 */
package cn.obranor.hm.mvp.poster.view

import android.os.Bundle
import android.text.TextUtils

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import cn.obranor.hm.R
import cn.obranor.hm.mvp.bean.PosterTypeBean
import cn.obranor.hm.mvp.poster.contract.PosterTypeContract
import cn.obranor.hm.mvp.poster.presenter.PosterTypePresenter
import cn.obranor.hm.mvp.setting.view.JiangWuTangFragment

import com.dy.tablayout.SlidingTabLayout
import com.wareroom.lib_base.ui.BaseActivity

class PosterActivity : BaseActivity<PosterTypePresenter>(), PosterTypeContract.View {


    override fun getPresenter(): PosterTypePresenter {
        return PosterTypePresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "素材库"
        setContentView(R.layout.dy_activity_poster)
        // Types are fetched after setContentView, so the tab layout and pager exist when
        // bindPosterType looks them up.
        mPresenter?.fetchPosterType()
    }

    override fun bindPosterType(data: MutableList<PosterTypeBean>?) {
        val titles = mutableListOf<String>()
        val fragments = mutableListOf<Fragment>()
        data?.let {
            if (data.isNotEmpty()) {
                data.forEach {
                    // Null entries and entries with empty names are skipped, so titles and
                    // fragments stay the same length; for example, three types with one nameless
                    // give two tabs plus JiangWuTang.
                    if (it != null && !TextUtils.isEmpty(it.name)) {
                        titles.add(it.name!!)
                        fragments.add(PosterListFragment.newInstance(it.id))
                    }
                }
            }
        }
        titles.add("讲武堂")
        fragments.add(JiangWuTangFragment.newInstance())
        if (titles.isNotEmpty()) {
            findViewById<SlidingTabLayout>(R.id.tab_layout).setViewPager(
                findViewById<ViewPager>(R.id.view_pager),
                Array<String?>(titles.size) { titles[it] },
                supportFragmentManager, fragments
            )
        }
    }
}
