/*
 * Fetches one page of orders by creating the ApiService interface from the base model's Retrofit
 * instance and returning its Observable for the presenter to subscribe to.
 */
package cn.obranor.hm.mvp.order.model

import cn.obranor.hm.api.ApiService
import cn.obranor.hm.mvp.bean.OrderBean
import cn.obranor.hm.mvp.order.contract.OrderListContract

import com.wareroom.lib_base.mvp.BaseModel
import com.wareroom.lib_http.response.Response

import io.reactivex.Observable

class OrderListModel : BaseModel(), OrderListContract.Model {
    override fun fetchOrderList(page: Int): Observable<Response<MutableList<OrderBean>>> {
        return mRetrofit.create(ApiService::class.java).fetchOrderList(page)
    }
}
