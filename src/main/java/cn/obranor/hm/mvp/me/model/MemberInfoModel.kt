/*
 * Fetches one member's details by uid from ApiService through a service proxy that mRetrofit
 * creates on each call, and returns the raw reply.
 */
package cn.obranor.hm.mvp.me.model

import cn.obranor.hm.api.ApiService
import cn.obranor.hm.mvp.bean.MemberInfoBean
import cn.obranor.hm.mvp.me.contract.MemberInfoContract

import com.wareroom.lib_base.mvp.BaseModel
import com.wareroom.lib_http.response.Response

import io.reactivex.Observable

class MemberInfoModel : BaseModel(), MemberInfoContract.Model {
    override fun fetchMemberInfo(uid: String): Observable<Response<MemberInfoBean>> {
        return mRetrofit.create(ApiService::class.java).fetchMemberInfo(uid)
    }
}
