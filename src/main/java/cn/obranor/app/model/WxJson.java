package cn.obranor.app.model;

import com.google.gson.JsonObject;

/**
 * Reply of the pay order request (v4/alipay, ToolUtil.payquery). A code of 200 is success, and
 * data.info holds the signed order string.
 */
public class WxJson {
    private int code; //200 成功
    private JsonObject data; //订单数据，info 为签名串

    public int getCode() {
        return code;
    }

    public JsonObject getData() {
        return data;
    }
}
