/*
 * Fetches one page of articles by creating ApiService from the base model's Retrofit instance and
 * returning its Observable for ArticleListPresenter to subscribe to.
 */
package cn.obranor.hm.mvp.setting.model

import cn.obranor.hm.api.ApiService
import cn.obranor.hm.mvp.bean.BannerBean
import cn.obranor.hm.mvp.setting.contract.ArticleListContract

import com.wareroom.lib_base.mvp.BaseModel
import com.wareroom.lib_http.response.Response

import io.reactivex.Observable

class ArticleListModel : BaseModel(), ArticleListContract.Model {
    override fun fetchArticleList(page: Int): Observable<Response<MutableList<BannerBean>>> {
        return mRetrofit.create(ApiService::class.java).fetchArticleList(page)
    }
}
