/*
 * Loads the machine type list for the view. Loading is shown before the request and hidden in the
 * success path just before the list is bound. handleResult unwraps the reply from Response, and
 * failures go to handleError as ApiException.
 */
package cn.obranor.hm.mvp.machine.presenter

import cn.obranor.hm.mvp.bean.MachineTypeBean
import cn.obranor.hm.mvp.machine.contract.MachineTypeContract
import cn.obranor.hm.mvp.machine.model.MachineTypeModel

import com.wareroom.lib_base.mvp.BasePresenter
import com.wareroom.lib_http.CustomResourceSubscriber
import com.wareroom.lib_http.exception.ApiException
import com.wareroom.lib_http.response.ResponseTransformer
import com.wareroom.lib_http.schedulers.SchedulerProvider

class MachineTypePresenter(view: MachineTypeContract.View) :
    BasePresenter<MachineTypeModel, MachineTypeContract.View>(view),
    MachineTypeContract.Presenter {
    /**
     * Supplies the model that fetchMachineType uses through mModel.
     */
    override fun buildModel(): MachineTypeModel {
        return MachineTypeModel()
    }

    override fun fetchMachineType() {
        // Skipped once the presenter is destroyed, so a closed screen is not asked to show
        // loading.
        if (!isDestroy) view?.showLoading()
        mModel?.let {
            addDispose(
                it.fetchMachineType()
                    .compose(SchedulerProvider.getInstance().applySchedulers())
                    .compose(ResponseTransformer.handleResult())
                    .subscribeWith(object : CustomResourceSubscriber<MutableList<MachineTypeBean>>() {
                        override fun onNext(t: MutableList<MachineTypeBean>) {
                            super.onNext(t)
                            // Both hideLoading and binding are dropped if the presenter was
                            // destroyed while the request was pending.
                            if (!isDestroy) {
                                view?.hideLoading()
                                view?.bindMachineType(t)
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
