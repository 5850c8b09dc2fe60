/*
 * Ranking roles: the model yields one RankBean for a ranking type and page, the presenter requests
 * it and the view receives it whole.
 */
package cn.obranor.hm.mvp.ranking.contract

import cn.obranor.hm.mvp.bean.RankBean

import com.wareroom.lib_base.mvp.IView
import com.wareroom.lib_http.response.Response

import io.reactivex.Observable

interface RankContract {
    interface View : IView {
        fun bindRankData(data: RankBean?)
    }

    interface Model {
        fun fetchRank(type: String, page: Int): Observable<Response<RankBean>>
    }

    interface Presenter {
        fun fetchRank(type: String, page: Int)
    }
}
