/*
 * Ties the team member list to its data: the model returns one page filtered by type and keyword,
 * the presenter fetches it, and the view binds the members.
 */
package cn.obranor.hm.mvp.me.contract

import cn.obranor.hm.mvp.bean.TeamMemberBean

import com.wareroom.lib_base.mvp.IView
import com.wareroom.lib_http.response.Response

import io.reactivex.Observable

interface TeamMemberContract {
    interface View : IView {
        fun bindMemberData(memberData: List<TeamMemberBean>)
    }

    interface Model {
        fun fetchTeamMember(type: String, keyword: String, page: Int): Observable<Response<MutableList<TeamMemberBean>>>
    }

    interface Presenter {
        fun fetchTeamMember(type: String, keyword: String, page: Int)
    }
}
