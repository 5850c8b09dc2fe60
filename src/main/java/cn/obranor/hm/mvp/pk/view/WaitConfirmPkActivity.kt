/*
 * Shows the wait-for-PK-confirmation layout and does nothing else.
 */
package cn.obranor.hm.mvp.pk.view

import android.os.Bundle

import cn.obranor.hm.R

import com.wareroom.lib_base.mvp.IPresenter
import com.wareroom.lib_base.ui.BaseActivity

/**
 * 等待确认PK
 */
class WaitConfirmPkActivity : BaseActivity<IPresenter>() {

    override fun getPresenter(): IPresenter? {
        // No presenter is built, so this screen makes no requests.
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dy_activity_wait_confirm_pk)
    }
}
