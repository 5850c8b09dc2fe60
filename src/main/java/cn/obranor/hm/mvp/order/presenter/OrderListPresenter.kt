/*
 * Loads one page of orders and hands it to the view. The presenter builds its own OrderListModel
 * and wraps the model's Observable with the SchedulerProvider schedulers and
 * ResponseTransformer.handleResult, which unwraps the Response to its list of orders. It then
 * passes the subscription to addDispose. Failures arrive as ApiException and go to handleError.
 */
package cn.obranor.hm.mvp.order.presenter

import cn.obranor.hm.mvp.bean.OrderBean
import cn.obranor.hm.mvp.order.contract.OrderListContract
import cn.obranor.hm.mvp.order.model.OrderListModel

import com.wareroom.lib_base.mvp.BasePresenter
import com.wareroom.lib_http.CustomResourceSubscriber
import com.wareroom.lib_http.exception.ApiException
import com.wareroom.lib_http.response.ResponseTransformer
import com.wareroom.lib_http.schedulers.SchedulerProvider

class OrderListPresenter(view: OrderListContract.View) :
    BasePresenter<OrderListModel, OrderListContract.View>(view),
    OrderListContract.Presenter {
    override fun buildModel(): OrderListModel {
        return OrderListModel()
    }

    override fun fetchOrderList(page: Int) {
        // With no model nothing is requested and the view is never told.
        mModel?.let {
            addDispose(
                it.fetchOrderList(page)
                    .compose(SchedulerProvider.getInstance().applySchedulers())
                    .compose(ResponseTransformer.handleResult())
                    .subscribeWith(object : CustomResourceSubscriber<MutableList<OrderBean>>() {
                        override fun onNext(t: MutableList<OrderBean>) {
                            super.onNext(t)
                            // Results that arrive after the presenter is destroyed are dropped
                            // instead of reaching the view.
                            if (!isDestroy) {
                                view?.bindOrderList(t)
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
