/*
 * Fetches one page of products for a type id by creating ApiService from the base model's Retrofit
 * instance and passing both arguments straight through; ProductListPresenter subscribes to the
 * returned Observable.
 */
package cn.obranor.hm.mvp.order.model

import cn.obranor.hm.api.ApiService
import cn.obranor.hm.mvp.bean.ProductBean
import cn.obranor.hm.mvp.order.contract.ProductListContract

import com.wareroom.lib_base.mvp.BaseModel
import com.wareroom.lib_http.response.Response

import io.reactivex.Observable

class ProductListModel : BaseModel(), ProductListContract.Model {
    override fun fetchProductList(typeID: String, page: Int): Observable<Response<MutableList<ProductBean>>> {
        return mRetrofit.create(ApiService::class.java).fetchProductList(typeID, page)
    }
}
