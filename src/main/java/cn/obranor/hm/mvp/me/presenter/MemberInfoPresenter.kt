/*
 * Loads one member's details by uid for the view. Loading is shown before the request and hidden
 * just before binding. handleResult unwraps Response into a MemberInfoBean, and failures go to
 * handleError as ApiException.
 */
package cn.obranor.hm.mvp.me.presenter

import cn.obranor.hm.mvp.bean.MemberInfoBean
import cn.obranor.hm.mvp.me.contract.MemberInfoContract
import cn.obranor.hm.mvp.me.model.MemberInfoModel

import com.wareroom.lib_base.mvp.BasePresenter
import com.wareroom.lib_http.CustomResourceSubscriber
import com.wareroom.lib_http.exception.ApiException
import com.wareroom.lib_http.response.ResponseTransformer
import com.wareroom.lib_http.schedulers.SchedulerProvider

class MemberInfoPresenter(view: MemberInfoContract.View) :
    BasePresenter<MemberInfoModel, MemberInfoContract.View>(view),
    MemberInfoContract.Presenter {
    /**
     * Supplies the model that fetchMemberInfo reads through mModel.
     */
    override fun buildModel(): MemberInfoModel {
        return MemberInfoModel()
    }

    override fun fetchMemberInfo(uid: String) {
        // Skipped once the presenter is destroyed, so a closed screen is not asked to show
        // loading.
        if (!isDestroy) view?.showLoading()
        // Without a model, nothing is requested.
        mModel?.let {
            addDispose(
                it.fetchMemberInfo(uid)
                    .compose(SchedulerProvider.getInstance().applySchedulers())
                    .compose(ResponseTransformer.handleResult())
                    .subscribeWith(object : CustomResourceSubscriber<MemberInfoBean>() {
                        override fun onNext(t: MemberInfoBean) {
                            super.onNext(t)
                            // A reply that arrives after destruction neither hides loading nor
                            // binds.
                            if (!isDestroy) {
                                view?.hideLoading()
                                view?.bindMemberInfo(t)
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
