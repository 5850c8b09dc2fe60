/*
 * Ties the client list to its data by page: the model returns one page's reply, the presenter
 * fetches it, and the view binds the list.
 */
package cn.obranor.hm.mvp.me.contract

import cn.obranor.hm.mvp.bean.ClientBean

import com.wareroom.lib_base.mvp.IView
import com.wareroom.lib_http.response.Response

import io.reactivex.Observable

interface ClientListContract {
    interface View : IView {
        fun bindClientList(data: MutableList<ClientBean>?)
    }

    interface Model {
        fun fetchClientList(page: Int): Observable<Response<MutableList<ClientBean>>>
    }

    interface Presenter {
        fun fetchClientList(page: Int)
    }
}
