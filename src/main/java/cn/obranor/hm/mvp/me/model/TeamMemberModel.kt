/*
 * Fetches one page of team members for a type and keyword from ApiService, through a service proxy
 * that mRetrofit creates on each call, and returns the raw reply.
 */
package cn.obranor.hm.mvp.me.model

import cn.obranor.hm.api.ApiService
import cn.obranor.hm.mvp.bean.TeamMemberBean
import cn.obranor.hm.mvp.me.contract.TeamMemberContract

import com.wareroom.lib_base.mvp.BaseModel
import com.wareroom.lib_http.response.Response

import io.reactivex.Observable

class TeamMemberModel : BaseModel(), TeamMemberContract.Model {
    override fun fetchTeamMember(type: String, keyword: String, page: Int): Observable<Response<MutableList<TeamMemberBean>>> {
        return mRetrofit.create(ApiService::class.java).fetchTeamMember(type, keyword, page)
    }
}
