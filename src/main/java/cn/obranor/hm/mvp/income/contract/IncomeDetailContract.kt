/*
 * Ties the income detail screen to its data: the model returns the server reply for a type, date
 * and page, the presenter fetches it, and the view binds the result.
 */
package cn.obranor.hm.mvp.income.contract

import cn.obranor.hm.mvp.bean.IncomeDetailBean

import com.wareroom.lib_base.mvp.IView
import com.wareroom.lib_http.response.Response

import io.reactivex.Observable

interface IncomeDetailContract {
    interface View : IView {
        fun bindIncomeDetail(data: IncomeDetailBean?)
    }

    interface Model {
        fun fetchIncomeDetail(type: String, date: String, page: Int): Observable<Response<IncomeDetailBean>>
    }

    interface Presenter {
        fun fetchIncomeDetail(type: String, date: String, page: Int)
    }
}
