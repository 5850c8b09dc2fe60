/*
 * Fetches the machine type list from ApiService through a service proxy that mRetrofit creates on
 * each call, and returns the raw server reply unchanged.
 */
package cn.obranor.hm.mvp.machine.model

import cn.obranor.hm.api.ApiService
import cn.obranor.hm.mvp.bean.MachineTypeBean
import cn.obranor.hm.mvp.machine.contract.MachineTypeContract

import com.wareroom.lib_base.mvp.BaseModel
import com.wareroom.lib_http.response.Response

import io.reactivex.Observable

class MachineTypeModel : BaseModel(), MachineTypeContract.Model {
    override fun fetchMachineType(): Observable<Response<MutableList<MachineTypeBean>>> {
        return mRetrofit.create(ApiService::class.java).fetchMachineType()
    }
}
