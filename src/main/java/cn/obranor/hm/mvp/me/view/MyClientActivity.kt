/*
 * Shows MyClientFragment under a fixed title, with no presenter of its own.
 */
package cn.obranor.hm.mvp.me.view

import android.os.Bundle

import cn.obranor.hm.R

import com.wareroom.lib_base.mvp.IPresenter
import com.wareroom.lib_base.ui.BaseActivity

class MyClientActivity : BaseActivity<IPresenter>() {

    override fun getPresenter(): IPresenter? {
        return null
    }

    override fun onCreate( savedInstanceState: Bundle? ) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dy_activity_my_client)
        setTitle("我的客户")
        // Adding only on a fresh start keeps a restored fragment from being joined by a second
        // copy after recreation.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.fl_container , MyClientFragment.newInstance(), "MyClientActivity").commit()
        }
    }

}
