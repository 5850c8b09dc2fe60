/*
 * Fetches one page of clients and hands the list to the view. The reply passes through the shared
 * scheduler setup, then handleResult unwraps Response into the client list. Failures arrive as
 * ApiException and go to handleError.
 */
package cn.obranor.hm.mvp.me.presenter

import cn.obranor.hm.mvp.bean.ClientBean
import cn.obranor.hm.mvp.me.contract.ClientListContract
import cn.obranor.hm.mvp.me.model.ClientListModel

import com.wareroom.lib_base.mvp.BasePresenter
import com.wareroom.lib_http.CustomResourceSubscriber
import com.wareroom.lib_http.exception.ApiException
import com.wareroom.lib_http.response.ResponseTransformer
import com.wareroom.lib_http.schedulers.SchedulerProvider

class ClientListPresenter(view: ClientListContract.View) :
    BasePresenter<ClientListModel, ClientListContract.View>(view),
    ClientListContract.Presenter {
    /**
     * Supplies the model that fetchClientList reads through mModel.
     */
    override fun buildModel(): ClientListModel {
        return ClientListModel()
    }

    override fun fetchClientList(page: Int) {
        // Without a model, no request is made. The page number is passed through unchanged, and
        // the presenter keeps no paging state.
        mModel?.let {
            addDispose(
                it.fetchClientList(page)
                    .compose(SchedulerProvider.getInstance().applySchedulers())
                    .compose(ResponseTransformer.handleResult())
                    .subscribeWith(object : CustomResourceSubscriber<MutableList<ClientBean>>() {
                        override fun onNext(t: MutableList<ClientBean>) {
                            super.onNext(t)
                            // Replies that arrive after the presenter is destroyed are dropped.
                            if (!isDestroy) {
                                view?.bindClientList(t)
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
