/*
 * Runs a team-member search screen. Edits to the search box show or hide a clear icon. The
 * keyboard's search action restarts paging and asks TeamMemberPresenter for matches. The presenter
 * returns rows through bindMemberData into the base list, and convert fills each row. Tapping a
 * row opens that member's details.
 */
package cn.obranor.hm.mvp.me.view

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import cn.obranor.hm.R
import cn.obranor.hm.mvp.bean.TeamMemberBean
import cn.obranor.hm.mvp.me.contract.TeamMemberContract
import cn.obranor.hm.mvp.me.presenter.TeamMemberPresenter

import com.wareroom.lib_base.ui.BaseListFragment
import com.wareroom.lib_base.ui.adapter.SimpleAdapter
import com.wareroom.lib_base.utils.NumberUtils

class MemberSearchFragment : BaseListFragment<TeamMemberBean, TeamMemberPresenter>(),
    TeamMemberContract.View {

    /**
     * Shared by every onRequest call and starts empty, so a page request made before page 1 reads
     * the box sends an empty query.
     */
    private var mKeyword: String = ""

    override fun getContentView(): Int {
        return R.layout.dy_fragment_member_search
    }

    override fun getPresenter(): TeamMemberPresenter {
        return TeamMemberPresenter(this )
    }

    companion object{
        /**
         * 新建一个fragment对象
         */
        fun newInstance(): MemberSearchFragment {
            val args = Bundle()
            val fragment: MemberSearchFragment = MemberSearchFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onViewCreated( view : View, savedInstanceState: Bundle?) {
        super.onViewCreated( view ,savedInstanceState)
        // The watcher only toggles the clear icon: it never starts a search, so typing alone sends
        // no request.
        getView()!!.findViewById<EditText>(R.id.ed_search).addTextChangedListener( object : TextWatcher {
            override fun beforeTextChanged( s: CharSequence? , start: Int , count: Int , after: Int ) {
                //什么都不用做
            }

            override fun onTextChanged( s: CharSequence? , start: Int , before: Int , count: Int ) {
                //什么都不用做
            }

            override fun afterTextChanged( s: Editable? ) {
                // Typing "ab" shows the icon and deleting back to nothing hides it; INVISIBLE
                // keeps the icon's layout space instead of collapsing it.
                if (getView()!!.findViewById<EditText>(R.id.ed_search).text.toString().isNotEmpty()){
                    getView()!!.findViewById<ImageView>(R.id.iv_clean).visibility = View.VISIBLE
                }else{
                    getView()!!.findViewById<ImageView>(R.id.iv_clean).visibility = View.INVISIBLE
                }
            }

        })
        // Only the keyboard's search action is consumed with true; any other action returns false
        // and falls through to default handling.
        getView()!!.findViewById<EditText>(R.id.ed_search).setOnEditorActionListener { v, actionId, event ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    doSearch()
                    true
                }
                else -> false
            }
        }
        getView()!!.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            // When the fragment is no longer attached, activity is null and the tap does nothing.
            this.activity?.finish()
        }
        getView()!!.findViewById<ImageView>(R.id.iv_clean).setOnClickListener {
            // Clearing the box fires afterTextChanged, which hides this icon again; the listed
            // results stay until the next search.
            getView()!!.findViewById<EditText>(R.id.ed_search).setText("")
        }
    }

    private fun doSearch(){
        // A new search always restarts at page 1. onRequest takes the box text on page 1, and
        // later pages reuse that same text.
        mCurrentPage = 1
        // The loading view goes up before the request so it covers the whole fetch started below.
        showLoadingView()
        onRequest(mCurrentPage)
    }

    override fun getItemLayout(): Int {
        return R.layout.dy_item_member
    }

    override fun onRequest( page: Int ) {
        // Page 1 takes the query from the live box text; later pages reuse that query. An empty
        // box is sent as an empty string.
        if (page == 1) {
            mKeyword = getView()!!.findViewById<EditText>(R.id.ed_search).text.toString()
        }
        mPresenter?.fetchTeamMember("1", mKeyword, page)
    }

    /**
     * Presenter callback: the fetched rows are handed unchanged to the base list's loadData.
     */
    override fun bindMemberData( memberData: List<TeamMemberBean> ) {
        loadData(memberData)
    }

    /**
     * A null item shows "--" in all six fields. A blank or null name falls back to username, so
     * name "  " with username "tom" shows "tom". The two amounts go through
     * NumberUtils.formatMoney, and the other fields are shown as given.
     */
    override fun convert(
        viewHolder: SimpleAdapter.SimpleViewHolder?,
        position: Int,
        itemData: TeamMemberBean?
    ) {
        viewHolder?.itemView?.findViewById<TextView>(R.id.tv_name)?.text =
            if (itemData != null) { if (itemData.name.isNullOrBlank()) itemData.username else itemData.name } else "--"
        viewHolder?.itemView?.findViewById<TextView>(R.id.tv_count)?.text =
            if (itemData != null) itemData.inviteNum else "--"
        viewHolder?.itemView?.findViewById<TextView>(R.id.tv_amount)?.text =
            if (itemData != null) NumberUtils.formatMoney(itemData.transTotal) else "--"
        viewHolder?.itemView?.findViewById<TextView>(R.id.tv_amount_transfer)?.text =
            if (itemData != null) NumberUtils.formatMoney(itemData.personalTrans) else "--"
        viewHolder?.itemView?.findViewById<TextView>(R.id.tv_inactivated)?.text =
            if (itemData != null) itemData.nonActive else "--"
        viewHolder?.itemView?.findViewById<TextView>(R.id.tv_activated)?.text =
            if (itemData != null) itemData.machineActive else "--"
    }

    override fun onItemClick(data: TeamMemberBean?, position: Int) {
        // A row whose uid is null ignores the tap.
        data?.uid?.let { MemberInfoActivity.openMemberInfoActivity(requireContext(), it) }
    }

}
