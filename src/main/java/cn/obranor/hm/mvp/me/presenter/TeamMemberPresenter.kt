/*
 * Fetches one page of team members for a type and keyword and hands them to the view. handleResult
 * unwraps Response into the member list, which goes to bindMemberData. Failures go to handleError
 * as ApiException.
 */
package cn.obranor.hm.mvp.me.presenter

import cn.obranor.hm.mvp.bean.TeamMemberBean
import cn.obranor.hm.mvp.me.contract.TeamMemberContract
import cn.obranor.hm.mvp.me.model.TeamMemberModel

import com.wareroom.lib_base.mvp.BasePresenter
import com.wareroom.lib_http.CustomResourceSubscriber
import com.wareroom.lib_http.exception.ApiException
import com.wareroom.lib_http.response.ResponseTransformer
import com.wareroom.lib_http.schedulers.SchedulerProvider

class TeamMemberPresenter(view: TeamMemberContract.View) :
    BasePresenter<TeamMemberModel, TeamMemberContract.View>(view),
    TeamMemberContract.Presenter {
    /**
     * Supplies the model that fetchTeamMember reads through mModel.
     */
    override fun buildModel(): TeamMemberModel {
        return TeamMemberModel()
    }

    override fun fetchTeamMember(type: String, keyword: String, page: Int) {
        // Without a model, nothing is requested. Type, keyword and page go through unchanged, and
        // no loading indicator is shown here.
        mModel?.let {
            addDispose(
                it.fetchTeamMember(type, keyword, page)
                    .compose(SchedulerProvider.getInstance().applySchedulers())
                    .compose(ResponseTransformer.handleResult())
                    .subscribeWith(object : CustomResourceSubscriber<MutableList<TeamMemberBean>>() {
                        override fun onNext(t: MutableList<TeamMemberBean>) {
                            super.onNext(t)
                            // Dropped if the presenter was destroyed before the reply came.
                            if (!isDestroy) {
                                view?.bindMemberData(t)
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
