package cn.obranor.app.api;

import cn.obranor.app.bean.BaseBean;
import cn.obranor.app.bean.MerchantInfoBean;
import cn.obranor.app.bean.TransferRecordInfo;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Every endpoint here is a form-encoded POST authenticated by the login id and token.
 */
public interface IMachineApi {
    /**
     * 转账记录
     *
     * @param id       用户登录认证id
     * @param token    用户登录认证token
     * @param page     页码
     * @param pageSize 页长
     * @return {@link TransferRecordInfo}
     */
    @FormUrlEncoded
    @POST("v4/Product/vfTransferList")
    Observable<TransferRecordInfo> fetchTransferRecord(@Field("id") String id,
                                                       @Field("token") String token,
                                                       @Field("page") int page,
                                                       @Field("pagesize") int pageSize);

    /**
     * 联动查询
     *
     * @param id       用户登录认证id
     * @param token    用户登录认证token
     * @param page     页码
     * @param pageSize 页长
     * @return 商户列表
     */
    @FormUrlEncoded
    @POST("v4/Product/vfMemberList")
    Observable<MerchantInfoBean> fetchQuick(@Field("id") String id,
                                            @Field("token") String token,
                                            @Field("page") int page,
                                            @Field("pagesize") int pageSize);

    /**
     * 机身内置二维码获取接口
     *
     * @param id         用户登录认证id
     * @param token      用户登录认证token
     * @return {@link BaseBean}
     */
    @FormUrlEncoded
    @POST("v4/Product/vfCheckBind")
    Observable<BaseBean> checkBindStatus(@Field("id") String id,
                                         @Field("token") String token);

    /**
     * 机身内置二维码绑定接口
     *
     * @param id         用户登录认证id
     * @param token      用户登录认证token
     * @param partner_id 自动贩卖机ID
     * @return {@link BaseBean}
     */
    @FormUrlEncoded
    @POST("v4/Product/vfQRcodeBind")
    Observable<BaseBean> submitBindVF(@Field("id") String id,
                                      @Field("token") String token,
                                      @Field("partner_id") String partner_id);

    /**
     * 提交转账
     * 0为冲账1为转账
     *
     * @param id      用户登录认证id
     * @param token   用户登录认证token
     * @param type    0为冲账1为转账
     * @param num     转账金额
     * @param under_id 下级帐号ID
     * @return {@link BaseBean}
     */
    @FormUrlEncoded
    @POST("v4/Product/transfer")
    Observable<BaseBean> submitTransfer(@Field("id") String id,
                                        @Field("token") String token,
                                        @Field("type") String type,
                                        @Field("num") int num,
                                        @Field("underid") long under_id);
}
