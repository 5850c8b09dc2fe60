/*
 * Product list roles: the model yields one page of products for a type id as an Observable
 * Response, the presenter requests that page and the view gets the list.
 */
package cn.obranor.hm.mvp.order.contract

import cn.obranor.hm.mvp.bean.ProductBean

import com.wareroom.lib_base.mvp.IView
import com.wareroom.lib_http.response.Response

import io.reactivex.Observable

interface ProductListContract {
    interface View : IView {
        fun bindProductList(data: MutableList<ProductBean>?)
    }

    interface Model {
        fun fetchProductList(typeID: String, page: Int): Observable<Response<MutableList<ProductBean>>>
    }

    interface Presenter {
        fun fetchProductList(typeID: String, page: Int)
    }
}
