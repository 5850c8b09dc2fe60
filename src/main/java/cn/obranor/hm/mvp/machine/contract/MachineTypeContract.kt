/*
 * Ties the machine type tabs to their data: the model returns the server's type list, the
 * presenter fetches it, and the view binds the list.
 */
package cn.obranor.hm.mvp.machine.contract

import cn.obranor.hm.mvp.bean.MachineTypeBean

import com.wareroom.lib_base.mvp.IView
import com.wareroom.lib_http.response.Response

import io.reactivex.Observable

interface MachineTypeContract {
    interface View : IView {
        fun bindMachineType(data: MutableList<MachineTypeBean>?)
    }

    interface Model {
        fun fetchMachineType(): Observable<Response<MutableList<MachineTypeBean>>>
    }

    interface Presenter {
        fun fetchMachineType()
    }
}
