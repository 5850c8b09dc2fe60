/*
 * Model for the poster list that builds ApiService from the inherited mRetrofit and returns the
 * Observable unsubscribed; the request runs only once the presenter subscribes.
 */
package cn.obranor.hm.mvp.poster.model

import cn.obranor.hm.api.ApiService
import cn.obranor.hm.mvp.bean.PosterItemBean
import cn.obranor.hm.mvp.poster.contract.PosterListContract

import com.wareroom.lib_base.mvp.BaseModel
import com.wareroom.lib_http.response.Response

import io.reactivex.Observable

class PosterListModel : BaseModel(), PosterListContract.Model {
    override fun fetchPosterList(
        typeID: String,
        page: Int
    ): Observable<Response<MutableList<PosterItemBean>>> {
        return mRetrofit.create(ApiService::class.java).fetchPosterList(typeID, page)
    }
}
