package cn.obranor.app.bean;

/**
 * Reply of /v5/merchant/confirmOrder. The app reads none of its members.
 */
public class ConfirmOrderResult {
}
