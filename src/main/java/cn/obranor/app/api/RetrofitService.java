/*
 * Builds one Retrofit client and exposes static wrappers over the two API interfaces created from
 * it. init must run first: it configures an OkHttpClient with retry, a 10-second connect timeout
 * and, in debug builds, body-level logging, then stores the INewApi and IMachineApi proxies in
 * static fields. Each Observable wrapper forwards its arguments to one of those proxies, runs the
 * call on the io scheduler and delivers results on the Android main thread. fetchVersionSync is
 * the exception and hands back a raw Call.
 */
package cn.obranor.app.api;

import android.content.Context;
import android.util.Log;

import cn.obranor.app.bean.ActivityBean;
import cn.obranor.app.bean.BankBean;
import cn.obranor.app.bean.BaseBean;
import cn.obranor.app.bean.ConfirmOrderResult;
import cn.obranor.app.bean.ExchangeMachineBean;
import cn.obranor.app.bean.ExchangeRecordBean;
import cn.obranor.app.bean.MerchantBean;
import cn.obranor.app.bean.MerchantInfoBean;
import cn.obranor.app.bean.OrderResultBean;
import cn.obranor.app.bean.PayLog;
import cn.obranor.app.bean.ReportResultBean;
import cn.obranor.app.bean.TransferRecordInfo;
import cn.obranor.app.bean.VersionBean;
import cn.obranor.app.bean.WithdrawalLogBean;
import cn.obranor.app.model.Address;
import cn.obranor.app.util.AppTool;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.Buffer;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class RetrofitService {

    /** 每次请求数据的条目数*/
    private static final int INCREASE_PAGE = 20;
    /**
     * Base URL given to Retrofit.Builder in init; relative paths in both API interfaces resolve
     * against it.
     */
    private static final String NEWS_HOST = "https://api.payapp.example";
    private static final String HEAD_LINE_NEWS = "T1348647909107";
    /**解决api调用403forbidden的问题**/
    static final String AVOID_HTTP403_FORBIDDEN = "User-Agent: Mozilla/5.0 (Windows NT 6.1; " +
        "WOW64) AppleWebKit/537.11 (KHTML, like Gecko) Chrome/23.0.1271.95 Safari/537.11";
    /**
     * 60 × 60 × 24 = 86400 seconds, one day; appended to CACHE_CONTROL_CACHE.
     */
    static final long CACHE_STALE_SEC = 60 * 60 * 24;
    static final String CACHE_CONTROL_NETWORK = "Cache-Control: public, max-age=3600";
    /**
     * Only a header value with no "Cache-Control:" name in front; it expands to "only-if-cached,
     * max-stale=86400", which serves a cached response up to one day stale without going to the
     * network.
     */
    private static final String CACHE_CONTROL_CACHE = "only-if-cached, max-stale=" + CACHE_STALE_SEC;
    /**
     * Set only by init and read by the wrappers, so calling any wrapper before init throws
     * NullPointerException.
     */
    private static INewApi sNewsService;
    private static IMachineApi sMachineService;

    /**
     * Throws even on a reflective call, so the class is used only through its static members.
     */
    private RetrofitService(){
        throw new AssertionError();
    }

    /**
     * The Context is used only to check whether the build is debuggable. Calling init again builds
     * a new client and replaces both services; Observables created earlier keep the old ones.
     */
    public static void init(final Context context) {
        // Sends every OkHttp log line to Log.e under the tag RetrofitService, so output shows at
        // error level.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Log.e("RetrofitService", message);
            }
        });
        // BODY logs headers and full bodies of each request and response.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        final OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // Lets OkHttp retry a failed or dropped connection before the error reaches the
        // Observable.
        httpClient.retryOnConnectionFailure(true);

        // Attached only in debug builds; release builds send requests without logging.
        if (AppTool.isApkInDebug(context)) {
            httpClient.addInterceptor(loggingInterceptor);
        }
        // Only the connect timeout is changed; read and write timeouts keep OkHttp's defaults.
        httpClient.connectTimeout(10, TimeUnit.SECONDS);
        final OkHttpClient client = httpClient.build();
        // The converter turns response bodies into the bean types, and the RxJava2 adapter lets
        // interface methods return Observable.
        Retrofit retrofit = new Retrofit.Builder()
            .client(client)
            .addConverterFactory(CustomGsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .baseUrl(NEWS_HOST)
            .build();

        // Both proxies come from the same Retrofit instance, so they share client, base URL,
        // converter and timeouts.
        sNewsService = retrofit.create(INewApi.class);
        sMachineService = retrofit.create(IMachineApi.class);
    }

    /**
     * Copies a non-null request body into a local Buffer, logs at debug level when the body is
     * null, and forwards the request unchanged.
     */
    private static final Interceptor sLoggingInterceptor = new Interceptor() {
        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            Request request = chain.request();

            Buffer requestBuffer = new Buffer();
            if (request.body() != null) {
                request.body().writeTo(requestBuffer);
            } else {
                Log.d("LogTAG", "request.body() == null");
            }
            return chain.proceed(request);
        }
    };

    /**
     * 解析请求服务器的参数
     *
     * @param requestBody 参数
     */
    private static String _parseParams(RequestBody requestBody, Buffer requestBuffer) throws UnsupportedEncodingException {
        // Returns the URL-decoded UTF-8 text of the buffered body, or the literal string "null"
        // when the content type is missing or multipart. Example: a buffer holding name=a%20b+c
        // decodes to name=a b c. readUtf8 consumes the buffer, so a second call on it yields an
        // empty string, and a malformed escape such as %zz makes URLDecoder throw
        // IllegalArgumentException.
        if (requestBody.contentType() != null && !requestBody.contentType().toString().contains("multipart")) {
            return URLDecoder.decode(requestBuffer.readUtf8(), "UTF-8");
        }
        return "null";
    }

    /**
     * 查询商户信息。
     */
    public static Observable<MerchantBean> getMerchantInfo(String accessToken){
        // Shared pattern: subscribeOn(Schedulers.io()) runs the HTTP call on an io thread,
        // observeOn(AndroidSchedulers.mainThread()) moves onNext and onError to the main thread so
        // views can be updated there; nothing is sent until something subscribes.
        return sNewsService.getMerchantInfo(accessToken).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 添加银行卡。
     */
    public static Observable<BaseBean> submitAddBank(String accessToken, String accountName, String accountNo, String bankCode, String subBankCode, String mobile, String openCity, String openProvince) {
        return sNewsService.addBank(accessToken, accountName, accountNo, bankCode, subBankCode, mobile, openCity, openProvince)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 查询已绑定银行卡。
     */
    public static Observable<List<BankBean>> getBanks(String accessToken) {
        return sNewsService.getBanks(accessToken)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 删除银行卡。
     */
    public static Observable<BaseBean> delBank(String accessToken, long id) {
        return sNewsService.delBank(accessToken, id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 创建订单。
     */
    public static Observable<OrderResultBean> createOrder(String accessToken, String orderCode, String depositAmount, String orderAmount,
                                                          String returnUrl, String deviceIP, String orgCode, String osId, String userName) {
        // All nine values, amounts included, are strings, so an amount such as 0.10 reaches the
        // interface exactly as the caller formatted it.
        return sNewsService.createOrder(accessToken, orderCode, depositAmount, orderAmount, returnUrl, deviceIP, orgCode, osId, userName)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 订单确认。
     */
    public static Observable<ConfirmOrderResult> confirmOrder(String accessToken, String chSerialNo, String verCode, String orderCode) {
        return sNewsService.confirmOrder(accessToken, chSerialNo, orderCode, verCode)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
    }

    /**查询流水。*/
    public static Observable<List<PayLog>> getPayLogList(String accessToken, int page) {
        return sNewsService.queryPayLogList(accessToken, page).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**开通产品。*/
    public static Observable<BaseBean> openBiz(String accessToken, String productCode) {
        return sNewsService.openMerchantBiz(accessToken, productCode).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**更新商户结算卡信息。*/
    public static Observable<BaseBean> updateMerchantInfo(String accessToken, String subBankCode, String accountNo, String openBank, String openProvince, String openCity) {
        return sNewsService.updateMerchantCardInfo(accessToken, subBankCode, accountNo, openBank, openProvince, openCity).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**上快。*/
    public static Observable<MerchantInfoBean> fetchQuick(String token, String merCode, int type, int page) {
        // fetchQuick, submitTransfer, fetchTransferRecord, checkBindStatus and submitBindVF go
        // through sMachineService; every other wrapper uses sNewsService.
        return sMachineService.fetchQuick(token, merCode, type, page).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**归划转账*/
    public static Observable<BaseBean> submitTransfer(String token, String merCode, int from, long amount) {
        // Inserts the fixed argument "vf" between merCode and from; amount is a long, so it
        // carries a whole number.
        return sMachineService.submitTransfer(token, merCode, "vf", from, amount).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**归划转账记录*/
    public static Observable<TransferRecordInfo> fetchTransferRecord(String token, String merCode, int type, int page) {
        return sMachineService.fetchTransferRecord(token, merCode, type, page).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**机器绑定状态*/
    public static Observable<BaseBean> checkBindStatus(String token, String code) {
        return sMachineService.checkBindStatus(token, code).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**机器绑定。*/
    public static Observable<BaseBean> submitBindVF(String token, String code, String vfCode) {
        return sMachineService.submitBindVF(token, code, vfCode).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**上传商户信息。*/
    public static Observable<BaseBean> uploadMerchantInfo(String token, String orderCode, String merCode, String busCode) {
        return sNewsService.uploadMerchantPhoto(token, orderCode, merCode, busCode).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**查询报备结果。*/
    public static Observable<ReportResultBean> getReportResult(String token) {
        return sNewsService.getReportResult(token).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**重新报备。*/
    public static Observable<ReportResultBean> doReportResult(String token) {
        return sNewsService.doReport(token).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**查询提现明细。*/
    public static Observable<WithdrawalLogBean> getWithdrawalLog(String id, String token, int page, int pageSize) {
        // Here id comes before token, unlike the other wrappers, where the token is first.
        return sNewsService.getWithdrawLog(id, token, page, pageSize).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**查询积分余额*/
    public static Observable<ActivityBean> getIntegral(String token, String code) {
        return sNewsService.getIntegral(token, code).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**获取可兑换机器信息*/
    public static Observable<ExchangeMachineBean> fetchExchangeMachine(String token, String code, int type, int page) {
        return sNewsService.fetchExchangeMachine(token, code, type, page).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**获取地址*/
    public static Observable<Address> fetchAddress(String token, String code) {
        return sNewsService.fetchAddress(token, code).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**代理商机器兑换接口*/
    public static Observable<List<BaseBean>> exchangeMachine(String token, String code, String id, String contact, String telephone, String location, String event, String web, String mobile) {
        return sNewsService.exchangeMachine(token, code, id, contact, telephone, location, event, web, mobile).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**获取兑换记录*/
    public static Observable<ExchangeRecordBean> fetchExchangeRecord(String token, String code, int type, int page) {
        return sNewsService.fetchExchangeRecord(token, code, type, page).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**版本更新*/
    public static Observable<VersionBean> fetchVersion(String token, String platform) {
        return sNewsService.fetchVersion(token, platform).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns an unexecuted Call with no schedulers: execute() blocks the calling thread, and on
     * the main thread Android throws NetworkOnMainThreadException, while enqueue() runs
     * asynchronously. Both arguments are passed as empty strings.
     */
    public static Call<VersionBean> fetchVersionSync() {
        return sNewsService.fetchVersionSync("","");
    }
}
