/*
 * Ties member details to their data: the model returns the reply for a member's uid, the presenter
 * fetches it, and the view binds the details.
 */
package cn.obranor.hm.mvp.me.contract

import cn.obranor.hm.mvp.bean.MemberInfoBean

import com.wareroom.lib_base.mvp.IView
import com.wareroom.lib_http.response.Response

import io.reactivex.Observable

interface MemberInfoContract {
    interface View : IView {
        fun bindMemberInfo(data: MemberInfoBean?)
    }

    interface Model {
        fun fetchMemberInfo(uid: String): Observable<Response<MemberInfoBean>>
    }

    interface Presenter {
        fun fetchMemberInfo(uid: String)
    }
}
