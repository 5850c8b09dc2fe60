/*
 * Loads one ranking for a type and page and hands it to the view. The presenter builds its own
 * RankModel and wraps the model's Observable with the SchedulerProvider schedulers and
 * ResponseTransformer.handleResult, which unwraps the Response to a RankBean. It then passes the
 * subscription to addDispose. Failures go to handleError.
 */
package cn.obranor.hm.mvp.ranking.presenter

import cn.obranor.hm.mvp.bean.RankBean
import cn.obranor.hm.mvp.ranking.contract.RankContract
import cn.obranor.hm.mvp.ranking.model.RankModel

import com.wareroom.lib_base.mvp.BasePresenter
import com.wareroom.lib_http.CustomResourceSubscriber
import com.wareroom.lib_http.exception.ApiException
import com.wareroom.lib_http.response.ResponseTransformer
import com.wareroom.lib_http.schedulers.SchedulerProvider

class RankPresenter(view: RankContract.View) :
    BasePresenter<RankModel, RankContract.View>(view),
    RankContract.Presenter {
    override fun buildModel(): RankModel {
        return RankModel()
    }

    override fun fetchRank(type: String, page: Int) {
        // With no model nothing is requested and the view is never told.
        mModel?.let {
            addDispose(
                it.fetchRank(type, page)
                    .compose(SchedulerProvider.getInstance().applySchedulers())
                    .compose(ResponseTransformer.handleResult())
                    .subscribeWith(object : CustomResourceSubscriber<RankBean>() {
                        override fun onNext(t: RankBean) {
                            super.onNext(t)
                            // Results that arrive after the presenter is destroyed are dropped
                            // instead of reaching the view.
                            if (!isDestroy) {
                                view?.bindRankData(t)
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
