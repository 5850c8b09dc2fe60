/*
 * Shows one team member's figures and turnover bars. openMemberInfoActivity puts the uid into the
 * intent. onCreate sets up a horizontal bar list and asks the presenter for that uid.
 * bindMemberInfo then fills the text fields and hands the bars to the adapter.
 */
package cn.obranor.hm.mvp.me.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.obranor.hm.R
import cn.obranor.hm.mvp.bean.MemberInfoBean
import cn.obranor.hm.mvp.me.contract.MemberInfoContract
import cn.obranor.hm.mvp.me.presenter.MemberInfoPresenter
import cn.obranor.hm.mvp.me.view.adapter.MemberBarchartAdapter

import com.wareroom.lib_base.ui.BaseActivity
import com.wareroom.lib_base.utils.NumberUtils

/**
 * 会员详情: one team member's figures and turnover bars.
 */
class MemberInfoActivity : BaseActivity<MemberInfoPresenter>(), MemberInfoContract.View {
    /**
     * Built in onCreate before the request is made, so it exists when bindMemberInfo runs.
     */
    private var mAdapter: MemberBarchartAdapter? = null

    override fun getPresenter(): MemberInfoPresenter {
        return MemberInfoPresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("会员详情")
        setContentView(R.layout.dy_activity_member_info)
        mAdapter = MemberBarchartAdapter(this)
        // Horizontal, so the turnover bars run side by side.
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = mAdapter
        // A missing uid extra is sent as an empty string.
        mPresenter?.fetchMemberInfo(intent.getStringExtra(EXTRA_UID) ?: "")
    }

    override fun bindMemberInfo(data: MemberInfoBean?) {
        // A blank name falls back to username. Every field shows "--" without data.
        findViewById<TextView>(R.id.tv_name).text =
            if (data != null) { if (data.name.isNullOrBlank()) data.username else data.name } else "--"
        findViewById<TextView>(R.id.tv_count).text = data?.inviteNum ?: "--"
        // Amounts go through formatMoney whenever data exists, even if the amount itself is null.
        findViewById<TextView>(R.id.tv_amount).text =
            if (data != null) NumberUtils.formatMoney(data.transTotal) else "--"
        findViewById<TextView>(R.id.tv_amount_transfer).text =
            if (data != null) NumberUtils.formatMoney(data.personalTrans) else "--"
        findViewById<TextView>(R.id.tv_inactivated).text = data?.nonActive ?: "--"
        findViewById<TextView>(R.id.tv_activated).text = data?.machineActive ?: "--"
        // With no data, the adapter gets null rather than an empty list.
        mAdapter?.setData(data?.purchaseList)
    }

    companion object {
        private const val EXTRA_UID = "uid"

        /**
         * Within this class, only this method writes EXTRA_UID, which is the uid that the request
         * in onCreate reads.
         */
        fun openMemberInfoActivity(context: Context, uid: String) {
            val intent = Intent(context, MemberInfoActivity::class.java)
            intent.putExtra(EXTRA_UID, uid)
            context.startActivity(intent)
        }
    }
}
