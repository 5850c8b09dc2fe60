/*
 * Article list roles: the model yields one page of articles as BannerBean items in an Observable
 * Response, the presenter requests that page and the view gets the list.
 */
package cn.obranor.hm.mvp.setting.contract

import cn.obranor.hm.mvp.bean.BannerBean

import com.wareroom.lib_base.mvp.IView
import com.wareroom.lib_http.response.Response

import io.reactivex.Observable

interface ArticleListContract {
    interface View : IView {
        fun bindArticleList(data: MutableList<BannerBean>?)
    }

    interface Model {
        fun fetchArticleList(page: Int): Observable<Response<MutableList<BannerBean>>>
    }

    interface Presenter {
        fun fetchArticleList(page: Int)
    }
}
