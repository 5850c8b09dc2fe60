/*
 * Loads one page of products for a type id and hands it to the view. The presenter builds its own
 * ProductListModel and wraps the model's Observable with the SchedulerProvider schedulers and
 * ResponseTransformer.handleResult, which unwraps the Response to its product list. It then passes
 * the subscription to addDispose. Failures arrive as ApiException and go to handleError.
 */
package cn.obranor.hm.mvp.order.presenter

import cn.obranor.hm.mvp.bean.ProductBean
import cn.obranor.hm.mvp.order.contract.ProductListContract
import cn.obranor.hm.mvp.order.model.ProductListModel

import com.wareroom.lib_base.mvp.BasePresenter
import com.wareroom.lib_http.CustomResourceSubscriber
import com.wareroom.lib_http.exception.ApiException
import com.wareroom.lib_http.response.ResponseTransformer
import com.wareroom.lib_http.schedulers.SchedulerProvider

class ProductListPresenter(view: ProductListContract.View) :
    BasePresenter<ProductListModel, ProductListContract.View>(view),
    ProductListContract.Presenter {
    override fun buildModel(): ProductListModel {
        return ProductListModel()
    }

    override fun fetchProductList(typeID: String, page: Int) {
        // With no model nothing is requested and the view is never told.
        mModel?.let {
            addDispose(
                it.fetchProductList(typeID, page)
                    .compose(SchedulerProvider.getInstance().applySchedulers())
                    .compose(ResponseTransformer.handleResult())
                    .subscribeWith(object : CustomResourceSubscriber<MutableList<ProductBean>>() {
                        override fun onNext(t: MutableList<ProductBean>) {
                            super.onNext(t)
                            // Results that arrive after the presenter is destroyed are dropped
                            // instead of reaching the view.
                            if (!isDestroy) {
                                view?.bindProductList(t)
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
