/*
 * Shows one tab per machine type. Creation sets the title bar and an order-list button, inflates
 * the layout and asks the presenter for machine types. The presenter answers through
 * bindMachineType, which builds matching title and fragment lists for the sliding tab layout and
 * view pager.
 */
package cn.obranor.hm.mvp.order.view

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import cn.obranor.hm.R
import cn.obranor.hm.mvp.bean.MachineTypeBean
import cn.obranor.hm.mvp.machine.contract.MachineTypeContract
import cn.obranor.hm.mvp.machine.presenter.MachineTypePresenter
import cn.obranor.hm.mvp.order.OrderListActivity
import com.dy.tablayout.SlidingTabLayout
import com.wareroom.lib_base.ui.BaseActivity

class ProductListActivity : BaseActivity<MachineTypePresenter>(), MachineTypeContract.View {

    override fun getPresenter(): MachineTypePresenter? {
        return MachineTypePresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("机具申领")
        setRightButtonText("申领订单"){
            startActivity(Intent(this, OrderListActivity::class.java))
        }
        setContentView(R.layout.dy_activity_product_list)
        // The fetch runs after setContentView, so bindMachineType can look up the tab layout and
        // pager.
        mPresenter?.fetchMachineType()
    }

    override fun bindMachineType(data: MutableList<MachineTypeBean>?) {
        val titles = mutableListOf<String>()
        val fragments = mutableListOf<Fragment>()
        if (!data.isNullOrEmpty()) {
            for (machineType in data) {
                // Skipping null entries or blank names or ids keeps titles and fragments
                // index-aligned: three types with one blank name give two tabs.
                if (machineType == null || TextUtils.isEmpty(machineType.name) || TextUtils.isEmpty(machineType.id)) continue
                titles.add(machineType.name)
                fragments.add(ProductListFragment.newInstance(machineType.id))
            }
        }
        // With no valid types the tabs are never attached, so the pager stays empty.
        if(titles.size > 0){
            findViewById<SlidingTabLayout>(R.id.tab_layout).setViewPager(findViewById<ViewPager>(R.id.view_pager),
                    titles.toTypedArray(), this,
                    fragments)
        }
    }
}
