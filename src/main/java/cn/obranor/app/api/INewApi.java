package cn.obranor.app.api;

import cn.obranor.app.bean.ActivityBean;
import cn.obranor.app.bean.BankBean;
import cn.obranor.app.bean.BaseBean;
import cn.obranor.app.bean.ConfirmOrderResult;
import cn.obranor.app.bean.ExchangeMachineBean;
import cn.obranor.app.bean.ExchangeRecordBean;
import cn.obranor.app.bean.MerchantBean;
import cn.obranor.app.bean.MerchantBizBean;
import cn.obranor.app.bean.OrderResultBean;
import cn.obranor.app.bean.PayLog;
import cn.obranor.app.bean.ReportResultBean;
import cn.obranor.app.bean.VersionBean;
import cn.obranor.app.bean.WithdrawalLogBean;
import cn.obranor.app.model.Address;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Every path starts with "/", so Retrofit resolves it from the base URL's host root and drops any
 * path the base URL carries.
 */
public interface INewApi {
    /**
     * 手机发送版本号信息以便服务器判断是否推送新版本
     *
     * @param id      用户登录认证id
     * @param token   用户登录认证token
     * @return {@link VersionBean}
     */
    @FormUrlEncoded
    @POST("/v4/system/version")
    Observable<VersionBean> fetchVersion(@Field("id") String id, @Field("token") String token);

    /**
     * 手机发送版本号信息以便服务器判断是否推送新版本
     *
     * @param id      用户登录认证id
     * @param token   用户登录认证token
     * @return {@link VersionBean}
     */
    @FormUrlEncoded
    @POST("/v4/system/version")
    Call<VersionBean> fetchVersionSync(@Field("id") String id, @Field("token") String token);

    /**
     * 电影兑换商品列表
     *
     * @param id       用户登录认证id
     * @param token    用户登录认证token
     * @param page     页码
     * @param pageSize 页长
     * @return {@link ExchangeMachineBean}
     */
    @FormUrlEncoded
    @POST("/v4/Activity/goodsList")
    Observable<ExchangeMachineBean> fetchExchangeMachine(@Field("id") String id,
                                                         @Field("token") String token,
                                                         @Field("page") int page,
                                                         @Field("pagesize") int pageSize);

    /**
     * 我兑换的商品列表
     *
     * @param id       用户登录认证id
     * @param token    用户登录认证token
     * @param page     页码
     * @param pageSize 页长
     * @return {@link ExchangeRecordBean}
     */
    @FormUrlEncoded
    @POST("/v4/Activity/exchangeList")
    Observable<ExchangeRecordBean> fetchExchangeRecord(@Field("id") String id,
                                                       @Field("token") String token,
                                                       @Field("page") int page,
                                                       @Field("pagesize") int pageSize);

    /**
     * 兑换商品
     *
     * @param id       用户登录认证id
     * @param token    用户登录认证token
     * @param quantity 兑换商品数量
     * @param type     兑换方式，申请码：1，面值兑换：2
     * @param username 兑换用户姓名
     * @param phone    兑换用户手机号
     * @param address  兑换地址
     * @param passwd   兑换密码
     * @param goodId   兑换商品的id
     * @return {@link List<BaseBean>}
     */
    @FormUrlEncoded
    @POST("/v4/Activity/itgExchange")
    Observable<List<BaseBean>> exchangeMachine(@Field("id") String id,
                                               @Field("token") String token,
                                               @Field("exchange") String quantity,
                                               @Field("type") String type,
                                               @Field("contact") String username,
                                               @Field("telephone") String phone,
                                               @Field("address") String address,
                                               @Field("password") String passwd,
                                               @Field("goodid") String goodId);

    /**
     * 用户积分
     *
     * @param id    用户登录认证id
     * @param token 用户登录认证token
     * @return {@link ActivityBean}
     */
    @FormUrlEncoded
    @POST("/v4/Activity/integral")
    Observable<ActivityBean> getIntegral(@Field("id") String id, @Field("token") String token);

    /**
     * 抽奖码转成的地址信息
     *
     * @param id    用户登录认证id
     * @param token 用户登录认证token
     * @return {@link Address}
     */
    @FormUrlEncoded
    @POST("/v4/partner/address")
    Observable<Address> fetchAddress(@Field("id") String id, @Field("token") String token);

    /**
     * @param id    用户登录认证id
     * @param token 用户登录认证token
     * @param page  页码
     * @param rows  每页记录数
     * @return {@link WithdrawalLogBean}
     */
    @FormUrlEncoded
    @POST("/v4/Partner/cashList")
    Observable<WithdrawalLogBean> getWithdrawLog(@Field("id") String id,
                                                 @Field("token") String token,
                                                 @Field("page") int page,
                                                 @Field("pagesize") int rows);

    /**
     * 获取商户停留的最后状态不包括费率
     *
     * @param uid
     * @return {@link MerchantBean}
     */
    @FormUrlEncoded
    @POST("/v5/merchant/memberQuery")
    Observable<MerchantBean> getMerchantInfo(@Field("uid") String uid);

    /**
     * 完善资料
     *
     * @param uid
     * @param accountName
     * @param accountNo
     * @param reservedMobile
     * @param subBankCode
     * @param settleAccType
     * @return {@link BaseBean}
     */
    @FormUrlEncoded
    @POST("/v5/merchant/bankCardModify")
    Observable<BaseBean> updateMerchantCardInfo(@Field("uid") String uid,
                                                @Field("accountName") String accountName,
                                                @Field("accountNo") String accountNo,
                                                @Field("reservedMobile") String reservedMobile,
                                                @Field("subBankCode") String subBankCode,
                                                @Field("settleAccType") String settleAccType);

    /**
     * 获取用户绑定的固定码银行卡信息
     *
     * @param uid
     * @return {@link List<BankBean>}
     */
    @FormUrlEncoded
    @POST("/v5/merchant/getBanks")
    Observable<List<BankBean>> getBanks(@Field("uid") String uid);

    /**
     * 上传进件图片
     *
     * @param busCode
     * @param photoType
     * @param photoData
     * @param uid
     * @return {@link BaseBean}
     */
    @FormUrlEncoded
    @POST("/v5/merchant/photoUpload")
    Observable<BaseBean> uploadMerchantPhoto(@Field("busCode") String busCode,
                                             @Field("photoType") String photoType,
                                             @Field("photoData") String photoData,
                                             @Field("uid") String uid);

    /**
     * 新增固定码银行卡信息
     *
     * @param uid
     * @param realName
     * @param idCard
     * @param accNo
     * @param mobile
     * @param validity
     * @param cvv2
     * @param bankName
     * @return {@link BaseBean}
     */
    @FormUrlEncoded
    @POST("/v5/merchant/addBanks")
    Observable<BaseBean> addBank(@Field("uid") String uid,
                                 @Field("realName") String realName,
                                 @Field("idCard") String idCard,
                                 @Field("accNo") String accNo,
                                 @Field("mobile") String mobile,
                                 @Field("validity") String validity,
                                 @Field("cvv2") String cvv2,
                                 @Field("bankName") String bankName);

    /**
     * 删除固定码银行卡信息
     *
     * @param uid
     * @param id  数据库里的记录id
     * @return {@link BaseBean}
     */
    @FormUrlEncoded
    @POST("/v5/merchant/delBanks")
    Observable<BaseBean> delBank(@Field("uid") String uid,
                                 @Field("id") long id);

    /**
     * 上报结果查询
     *
     * @param uid
     * @return {@link ReportResultBean}
     */
    @FormUrlEncoded
    @POST("/v5/merchant/upReportQuery")
    Observable<ReportResultBean> getReportResult(@Field("uid") String uid);

    /**
     * 二重案发起上报
     *
     * @param uid
     * @return {@link ReportResultBean}
     */
    @FormUrlEncoded
    @POST("/v5/merchant/upReport")
    Observable<ReportResultBean> doReport(@Field("uid") String uid);

    /**
     * 获取交易记录列表
     *
     * @param uid
     * @param page
     * @return {@link List<PayLog>}
     */
    @FormUrlEncoded
    @POST("/v5/merchant/orderLog")
    Observable<List<PayLog>> queryPayLogList(@Field("uid") String uid, @Field("page") int page);

    /**
     * @param uid
     * payType 1为微信支付，2为支付宝支付，3为银联扫码，4为A轨刷银行卡（推荐），5为D轨刷银行卡（不推荐），6为E轨刷银行卡（不推荐），7为银联网关支付（UI:银联在线）
     * @param orderAmount 请求支付的金额
     * @param bankId      固定码编号
     * @param productName 需要支付的产品名
     * @param productInfo 商品描述，非必填项
     * @param deviceSN    设备唯一码
     * @param deviceType  设备型号（免押金：T001、标准版：T002、畅享版：T003）
     * @param deviceLocation  设备地址
     * @return {@link OrderResultBean}
     */
    @FormUrlEncoded
    @POST("/v5/merchant/createOrder")
    Observable<OrderResultBean> createOrder(
            @Field("uid") String uid,
            @Field("payType") String payType,
            @Field("orderAmount") String orderAmount,
            @Field("bankId") String bankId,
            @Field("productName") String productName,
            @Field("productInfo") String productInfo,
            @Field("deviceSN") String deviceSN,
            @Field("deviceType") String deviceType,
            @Field("deviceLocation") String deviceLocation);

    /**
     * @param uid
     * @param txnId  下单返回的结果
     * @param token  服务端返回的当前卡片交易计数
     * @param verifyCode  验证码
     * @return {@link ConfirmOrderResult}
     */
    @FormUrlEncoded
    @POST("/v5/merchant/confirmOrder")
    Observable<ConfirmOrderResult> confirmOrder(@Field("uid") String uid,
                                                @Field("chSerialNo") String txnId,
                                                @Field("tokenId") String token,
                                                @Field("checkCode") String verifyCode);

    /**
     * @param uid
     * @param busCode 欲开通的商户业务编码 如：busCode:BMWL0001
     * @return {@link BaseBean}
     */
    @FormUrlEncoded
    @POST("/v5/merchant/memberBus")
    Observable<BaseBean> openMerchantBiz(@Field("uid") String uid, @Field("busCode") String busCode);

    /**
     * @param uid
     * 查询开通的商户可支持交易编码 如：busCode:JH02
     * @return {@link List<MerchantBizBean>}
     */
    @FormUrlEncoded
    @POST("/v5/merchant/memberBusQuery")
    Observable<List<MerchantBizBean>> getOpenMerchantBiz(@Field("uid") String uid);
}
