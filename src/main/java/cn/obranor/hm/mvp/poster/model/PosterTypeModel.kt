/*
 * Model for poster types that forwards to ApiService.fetchPosterType through the inherited
 * mRetrofit, leaving scheduling and unwrapping to the presenter.
 */
package cn.obranor.hm.mvp.poster.model

import cn.obranor.hm.api.ApiService
import cn.obranor.hm.mvp.bean.PosterTypeBean
import cn.obranor.hm.mvp.poster.contract.PosterTypeContract

import com.wareroom.lib_base.mvp.BaseModel
import com.wareroom.lib_http.response.Response

import io.reactivex.Observable

class PosterTypeModel : BaseModel(), PosterTypeContract.Model {
    override fun fetchPosterType(): Observable<Response<MutableList<PosterTypeBean>>> {
        return mRetrofit.create(ApiService::class.java).fetchPosterType()
    }
}
