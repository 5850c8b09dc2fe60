package cn.obranor.app.model;

import com.google.gson.JsonObject;

/**
 * Envelope of every reply read through ToolUtil (interquery, requestPOSTV5) and of the version
 * checks. Only code "000000" counts as success in ToolUtil.checkCode and "000012" forces a new
 * login. returndata must be a JSON object: callers re-serialise it with toString() and parse it
 * into a model, or read single keys with get(key).
 */
public class ReturnJson {
    private String code; //返回码，000000 成功，000012 已被迫下线
    private String message; //提示信息
    private JsonObject returndata; //返回数据

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public JsonObject getReturndata() {
        return returndata;
    }
}
