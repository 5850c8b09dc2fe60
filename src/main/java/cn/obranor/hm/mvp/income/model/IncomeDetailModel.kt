/*
 * Fetches income detail by passing type, date and page straight to ApiService, through a service
 * proxy that mRetrofit creates anew on each call, and returns the raw server reply.
 */
package cn.obranor.hm.mvp.income.model

import cn.obranor.hm.api.ApiService
import cn.obranor.hm.mvp.bean.IncomeDetailBean
import cn.obranor.hm.mvp.income.contract.IncomeDetailContract

import com.wareroom.lib_base.mvp.BaseModel
import com.wareroom.lib_http.response.Response

import io.reactivex.Observable

class IncomeDetailModel : BaseModel(), IncomeDetailContract.Model {
    override fun fetchIncomeDetail(type: String, date: String, page: Int): Observable<Response<IncomeDetailBean>> {
        return mRetrofit.create(ApiService::class.java).fetchIncomeDetail(type, date, page)
    }
}
