/*
 * Ties the claim order list to its data by page: the model returns one page's reply, the presenter
 * fetches it, and the view binds the orders.
 */
package cn.obranor.hm.mvp.order.contract

import cn.obranor.hm.mvp.bean.OrderBean

import com.wareroom.lib_base.mvp.IView
import com.wareroom.lib_http.response.Response

import io.reactivex.Observable

interface OrderListContract {
    interface View : IView {
        fun bindOrderList(data: MutableList<OrderBean>?)
    }

    interface Model {
        fun fetchOrderList(page: Int): Observable<Response<MutableList<OrderBean>>>
    }

    interface Presenter {
        fun fetchOrderList(page: Int)
    }
}
