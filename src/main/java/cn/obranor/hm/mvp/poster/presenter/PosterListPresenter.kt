/*
 * Loads one page of posters for a type and hands the list to the view. The request goes from
 * PosterListModel through the scheduler and ResponseTransformer transformers into a
 * CustomResourceSubscriber. Its onNext binds the list unless the presenter is destroyed, and its
 * onError passes the failure to handleError.
 */
package cn.obranor.hm.mvp.poster.presenter

import cn.obranor.hm.mvp.bean.PosterItemBean
import cn.obranor.hm.mvp.poster.contract.PosterListContract
import cn.obranor.hm.mvp.poster.model.PosterListModel

import com.wareroom.lib_base.mvp.BasePresenter
import com.wareroom.lib_http.CustomResourceSubscriber
import com.wareroom.lib_http.exception.ApiException
import com.wareroom.lib_http.response.ResponseTransformer
import com.wareroom.lib_http.schedulers.SchedulerProvider

class PosterListPresenter(view: PosterListContract.View) :
    BasePresenter<PosterListModel, PosterListContract.View>(view),
    PosterListContract.Presenter {
    override fun buildModel(): PosterListModel {
        return PosterListModel()
    }

    override fun fetchPosterList(typeID: String, page: Int) {
        // If no model was built, the call is silently skipped.
        mModel?.let {
            // The subscription is handed to addDispose rather than kept in this class.
            addDispose(
                it.fetchPosterList(typeID, page)
                    .compose(SchedulerProvider.getInstance().applySchedulers())
                    .compose(ResponseTransformer.handleResult())
                    .subscribeWith(object : CustomResourceSubscriber<MutableList<PosterItemBean>>() {
                        override fun onNext(t: MutableList<PosterItemBean>) {
                            super.onNext(t)
                            // The result may arrive after the screen has closed; the isDestroy
                            // check keeps it from reaching a dead view.
                            if (!isDestroy) {
                                view?.bindPosterList(t)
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
