/*
 * Defines the poster-list MVP roles: the model returns a paged server call, the presenter triggers
 * it, and the view receives the resulting list, which may be null.
 */
package cn.obranor.hm.mvp.poster.contract

import cn.obranor.hm.mvp.bean.PosterItemBean

import com.wareroom.lib_base.mvp.IView
import com.wareroom.lib_http.response.Response

import io.reactivex.Observable

interface PosterListContract {
    interface View : IView {
        fun bindPosterList(data: MutableList<PosterItemBean>?)
    }

    interface Model {
        fun fetchPosterList(typeID: String, page: Int): Observable<Response<MutableList<PosterItemBean>>>
    }

    interface Presenter {
        fun fetchPosterList(typeID: String, page: Int)
    }
}
