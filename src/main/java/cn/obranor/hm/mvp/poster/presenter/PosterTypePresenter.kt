/*
 * Loads all poster categories and shows the view's loading state first. The model's Observable is
 * scheduled, unwrapped by ResponseTransformer and consumed by a subscriber. On success it hides
 * loading and binds the types; on failure it passes the ApiException to handleError.
 */
package cn.obranor.hm.mvp.poster.presenter

import cn.obranor.hm.mvp.bean.PosterTypeBean
import cn.obranor.hm.mvp.poster.contract.PosterTypeContract
import cn.obranor.hm.mvp.poster.model.PosterTypeModel

import com.wareroom.lib_base.mvp.BasePresenter
import com.wareroom.lib_http.CustomResourceSubscriber
import com.wareroom.lib_http.exception.ApiException
import com.wareroom.lib_http.response.ResponseTransformer
import com.wareroom.lib_http.schedulers.SchedulerProvider

class PosterTypePresenter(view: PosterTypeContract.View) :
    BasePresenter<PosterTypeModel, PosterTypeContract.View>(view),
    PosterTypeContract.Presenter {
    override fun buildModel(): PosterTypeModel {
        return PosterTypeModel()
    }

    override fun fetchPosterType() {
        // Loading is shown before the model check, and only while the presenter is alive.
        if (!isDestroy) view?.showLoading()
        mModel?.let {
            addDispose(
                it.fetchPosterType()
                    .compose(SchedulerProvider.getInstance().applySchedulers())
                    .compose(ResponseTransformer.handleResult())
                    .subscribeWith(object : CustomResourceSubscriber<MutableList<PosterTypeBean>>() {
                        override fun onNext(t: MutableList<PosterTypeBean>) {
                            super.onNext(t)
                            if (!isDestroy) {
                                // hideLoading runs before binding, and both are skipped if the
                                // presenter is already destroyed.
                                view?.hideLoading()
                                view?.bindPosterType(t)
                            }

                        }

                        // Errors are routed to the base class handleError, the only reaction this
                        // presenter has to failure.
                        override fun onError(exception: ApiException) {
                            handleError(exception)
                        }
                    })
            )
        }
    }
}
