/*
 * Fetches a ranking by creating ApiService from the base model's Retrofit instance and passing the
 * type and page straight through.
 */
package cn.obranor.hm.mvp.ranking.model

import cn.obranor.hm.api.ApiService
import cn.obranor.hm.mvp.bean.RankBean
import cn.obranor.hm.mvp.ranking.contract.RankContract

import com.wareroom.lib_base.mvp.BaseModel
import com.wareroom.lib_http.response.Response

import io.reactivex.Observable

class RankModel : BaseModel(), RankContract.Model {
    override fun fetchRank(type: String, page: Int): Observable<Response<RankBean>> {
        return mRetrofit.create(ApiService::class.java).fetchRank(type, page)
    }
}
