/*
 * Runs the income detail request and hands the payload to the view. The model's reply passes
 * through the shared scheduler setup and then handleResult, which unwraps Response into the
 * IncomeDetailBean that the subscriber receives. Failures arrive as ApiException and go to
 * handleError.
 */
package cn.obranor.hm.mvp.income.presenter

import cn.obranor.hm.mvp.bean.IncomeDetailBean
import cn.obranor.hm.mvp.income.contract.IncomeDetailContract
import cn.obranor.hm.mvp.income.model.IncomeDetailModel

import com.wareroom.lib_base.mvp.BasePresenter
import com.wareroom.lib_http.CustomResourceSubscriber
import com.wareroom.lib_http.exception.ApiException
import com.wareroom.lib_http.response.ResponseTransformer
import com.wareroom.lib_http.schedulers.SchedulerProvider

class IncomeDetailPresenter(view: IncomeDetailContract.View) :
    BasePresenter<IncomeDetailModel, IncomeDetailContract.View>(view),
    IncomeDetailContract.Presenter {
    /**
     * Builds the model that fetchIncomeDetail reads through mModel.
     */
    override fun buildModel(): IncomeDetailModel {
        return IncomeDetailModel()
    }

    override fun fetchIncomeDetail(type: String, date: String, page: Int) {
        // With no model, nothing is requested, and no loading indicator is shown for this request.
        mModel?.let {
            addDispose(
                it.fetchIncomeDetail(type, date, page)
                    .compose(SchedulerProvider.getInstance().applySchedulers())
                    .compose(ResponseTransformer.handleResult())
                    .subscribeWith(object : CustomResourceSubscriber<IncomeDetailBean>() {
                        override fun onNext(t: IncomeDetailBean) {
                            super.onNext(t)
                            // A reply that arrives after the presenter is destroyed is not bound.
                            if (!isDestroy) {
                                view?.bindIncomeDetail(t)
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
