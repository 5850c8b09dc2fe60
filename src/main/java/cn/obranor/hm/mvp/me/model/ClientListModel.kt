/*
 * Fetches one page of clients from ApiService through a service proxy that mRetrofit creates on
 * each call, and returns the raw server reply.
 */
package cn.obranor.hm.mvp.me.model

import cn.obranor.hm.api.ApiService
import cn.obranor.hm.mvp.bean.ClientBean
import cn.obranor.hm.mvp.me.contract.ClientListContract

import com.wareroom.lib_base.mvp.BaseModel
import com.wareroom.lib_http.response.Response

import io.reactivex.Observable

class ClientListModel : BaseModel(), ClientListContract.Model {
    override fun fetchClientList(page: Int): Observable<Response<MutableList<ClientBean>>> {
        return mRetrofit.create(ApiService::class.java).fetchClientList(page)
    }
}
