/*
 * Holds three shared display labels for payment methods.
 */
package cn.obranor.app.util;

public class Constant {

    public static final String PAY_QUICK = "快捷支付";
    public static final String PAY_FACE = "刷脸支付";
    public static final String PAY_POS = "手机POS";
}
