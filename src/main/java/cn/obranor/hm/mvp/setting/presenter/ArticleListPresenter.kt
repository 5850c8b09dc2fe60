/*
 * Loads one page of articles and hands it to the view. The presenter builds its own
 * ArticleListModel and wraps the model's Observable with the SchedulerProvider schedulers and
 * ResponseTransformer.handleResult, which unwraps the Response to a list of BannerBean. It then
 * passes the subscription to addDispose. Failures arrive as ApiException and go to handleError.
 */
package cn.obranor.hm.mvp.setting.presenter

import cn.obranor.hm.mvp.bean.BannerBean
import cn.obranor.hm.mvp.setting.contract.ArticleListContract
import cn.obranor.hm.mvp.setting.model.ArticleListModel

import com.wareroom.lib_base.mvp.BasePresenter
import com.wareroom.lib_http.CustomResourceSubscriber
import com.wareroom.lib_http.exception.ApiException
import com.wareroom.lib_http.response.ResponseTransformer
import com.wareroom.lib_http.schedulers.SchedulerProvider

class ArticleListPresenter(view: ArticleListContract.View) :
    BasePresenter<ArticleListModel, ArticleListContract.View>(view),
    ArticleListContract.Presenter {
    override fun buildModel(): ArticleListModel {
        return ArticleListModel()
    }

    override fun fetchArticleList(page: Int) {
        // With no model nothing is requested and the view is never told.
        mModel?.let {
            addDispose(
                it.fetchArticleList(page)
                    .compose(SchedulerProvider.getInstance().applySchedulers())
                    .compose(ResponseTransformer.handleResult())
                    .subscribeWith(object : CustomResourceSubscriber<MutableList<BannerBean>>() {
                        override fun onNext(t: MutableList<BannerBean>) {
                            super.onNext(t)
                            // Results that arrive after the presenter is destroyed are dropped
                            // instead of reaching the view.
                            if (!isDestroy) {
                                view?.bindArticleList(t)
                            }
                        }

                        override fun onError(exception: ApiException) {
                            handleError(exception)
                        }
                    })
            )
        }
    }
}
