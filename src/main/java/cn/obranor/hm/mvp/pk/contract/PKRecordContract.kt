/*
 * Ties the MVP roles for paged PK records: the model returns an Observable response for one page,
 * and the view receives the list through bindPKRecord.
 */
package cn.obranor.hm.mvp.pk.contract

import cn.obranor.hm.mvp.bean.PKRecordBean
import com.wareroom.lib_base.mvp.IView
import com.wareroom.lib_http.response.Response
import io.reactivex.Observable

interface PKRecordContract {

    interface Presenter {
        fun fetchPKRecord(page: Int)
    }

    interface View : IView {
        fun bindPKRecord(data: MutableList<PKRecordBean>?)
    }

    interface Model {
        fun fetchPKRecord(page: Int): Observable<Response<MutableList<PKRecordBean>>>
    }
}
