package cn.obranor.hm.api

import cn.obranor.hm.mvp.bean.BannerBean
import cn.obranor.hm.mvp.bean.ClientBean
import cn.obranor.hm.mvp.bean.IncomeDetailBean
import cn.obranor.hm.mvp.bean.MachineTypeBean
import cn.obranor.hm.mvp.bean.MemberInfoBean
import cn.obranor.hm.mvp.bean.OrderBean
import cn.obranor.hm.mvp.bean.PKRecordBean
import cn.obranor.hm.mvp.bean.PosterItemBean
import cn.obranor.hm.mvp.bean.PosterTypeBean
import cn.obranor.hm.mvp.bean.ProductBean
import cn.obranor.hm.mvp.bean.RankBean
import cn.obranor.hm.mvp.bean.TeamMemberBean

import com.wareroom.lib_http.response.Response

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Requests of the hm module, relative to https://api.payapp.example/. Every reply is the
 * envelope {"code": "000000", "message": "...", "returndata": ...}; returndata is the type
 * inside Response<> and must be present on success ([] for an empty list).
 */
interface ApiService {

    /** 素材库 tabs. */
    @POST("v4/hm/poster/type")
    fun fetchPosterType(): Observable<Response<MutableList<PosterTypeBean>>>

    /** Posters of one type; page starts at 1. */
    @FormUrlEncoded
    @POST("v4/hm/poster/list")
    fun fetchPosterList(
        @Field("typeID") typeID: String,
        @Field("page") page: Int
    ): Observable<Response<MutableList<PosterItemBean>>>

    /** 讲武堂 articles; page starts at 1. */
    @FormUrlEncoded
    @POST("v4/hm/article/list")
    fun fetchArticleList(@Field("page") page: Int): Observable<Response<MutableList<BannerBean>>>

    /** 机具申领 tabs. */
    @POST("v4/hm/machine/type")
    fun fetchMachineType(): Observable<Response<MutableList<MachineTypeBean>>>

    /** Products of one machine type; page starts at 1. */
    @FormUrlEncoded
    @POST("v4/hm/machine/product")
    fun fetchProductList(
        @Field("typeID") typeID: String,
        @Field("page") page: Int
    ): Observable<Response<MutableList<ProductBean>>>

    /** 申领订单; page starts at 1. */
    @FormUrlEncoded
    @POST("v4/hm/order/list")
    fun fetchOrderList(@Field("page") page: Int): Observable<Response<MutableList<OrderBean>>>

    /** Income of one day (date "yyyy-MM-dd") or month (date "yyyy-MM"); type "4" is claim rewards. */
    @FormUrlEncoded
    @POST("v4/hm/income/detail")
    fun fetchIncomeDetail(
        @Field("type") type: String,
        @Field("date") date: String,
        @Field("page") page: Int
    ): Observable<Response<IncomeDetailBean>>

    /** Team members matching keyword (empty = all); type "1" is the member search. */
    @FormUrlEncoded
    @POST("v4/hm/team/member")
    fun fetchTeamMember(
        @Field("type") type: String,
        @Field("keyword") keyword: String,
        @Field("page") page: Int
    ): Observable<Response<MutableList<TeamMemberBean>>>

    /** One member, by TeamMemberBean.uid. */
    @FormUrlEncoded
    @POST("v4/hm/member/info")
    fun fetchMemberInfo(@Field("uid") uid: String): Observable<Response<MemberInfoBean>>

    /** 我的客户; page starts at 1. */
    @FormUrlEncoded
    @POST("v4/hm/client/list")
    fun fetchClientList(@Field("page") page: Int): Observable<Response<MutableList<ClientBean>>>

    /** Performance ranking; type "2" is the personal ranking. */
    @FormUrlEncoded
    @POST("v4/hm/rank")
    fun fetchRank(
        @Field("type") type: String,
        @Field("page") page: Int
    ): Observable<Response<RankBean>>

    /** PK records; page starts at 1. */
    @FormUrlEncoded
    @POST("v4/hm/pk/record")
    fun fetchPKRecord(@Field("page") page: Int): Observable<Response<MutableList<PKRecordBean>>>
}
