/*
 * API base addresses for v4, v5 and payment, all built on ORIGINAL_URL, plus the LOAD_TIME
 * constant.
 */
package cn.obranor.app;

public class CONFIG {

    public static final String ORIGINAL_URL="http://api.shop.example/";
    public static final String WEB_URL=ORIGINAL_URL+"v4/";

    public static final int LOAD_TIME=100;


    // 新版接口地址URL
    public static final String WEB_URL_V5 = ORIGINAL_URL+"v5/";

    // 支付宝接口地址URL
    public static final String PAY_URL=ORIGINAL_URL+"v4/alipay";

}
