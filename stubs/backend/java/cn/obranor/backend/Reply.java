// Part of the stand-in for the app's backend server (see BackendServer).
package cn.obranor.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Reply envelopes the app parses: ReturnJson {code, message, returndata} and WxJson {code:int, data}. */
public final class Reply {
    public static final String OK = "000000", RELOGIN = "000012";

    private Reply() {
    }

    public static JsonObject ok() {
        return ok(new JsonObject());
    }

    /** Success; {@code data} is an object for ReturnJson/bean callers, an array for Retrofit List callers. */
    public static JsonObject ok(JsonElement data) {
        return envelope(OK, "操作成功", data);
    }

    public static JsonObject ok(String message, JsonElement data) {
        return envelope(OK, message, data);
    }

    public static JsonObject fail(String code, String message) {
        return envelope(code, message, new JsonObject());
    }

    public static JsonObject relogin() {
        return fail(RELOGIN, "登录已失效，请重新登录");
    }

    public static JsonObject envelope(String code, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.add("returndata", data == null ? new JsonObject() : data);
        return o;
    }

    /** WxJson (the payment call): {"code":200,"data":{...}}. */
    public static JsonObject wx(int code, String message, JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.add("data", data == null ? new JsonObject() : data);
        return o;
    }
}
