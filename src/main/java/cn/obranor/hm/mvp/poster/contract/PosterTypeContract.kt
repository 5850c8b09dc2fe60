/*
 * Defines the poster-type MVP roles: the model returns the server call for all types, the
 * presenter starts it, and the view gets the list, which may be null.
 */
package cn.obranor.hm.mvp.poster.contract

import cn.obranor.hm.mvp.bean.PosterTypeBean

import com.wareroom.lib_base.mvp.IView
import com.wareroom.lib_http.response.Response

import io.reactivex.Observable

interface PosterTypeContract {
    interface View : IView {
        fun bindPosterType(data: MutableList<PosterTypeBean>?)
    }

    interface Model {
        fun fetchPosterType(): Observable<Response<MutableList<PosterTypeBean>>>
    }

    interface Presenter {
        fun fetchPosterType()
    }
}
