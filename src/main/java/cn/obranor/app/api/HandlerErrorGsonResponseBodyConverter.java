/*
 * Converts a response body of the form code, message, returndata into the target type. A nonzero
 * code becomes a NetErrorException carrying the server's message and code. Otherwise only
 * returndata is passed to the Gson adapter. Malformed JSON becomes a NetErrorException with code
 * 0.
 */
package cn.obranor.app.api;

import com.google.gson.TypeAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;

final class HandlerErrorGsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    private final TypeAdapter<T> adapter;
    private final List<String> mockResult;
    private final Random random = new Random();

    HandlerErrorGsonResponseBodyConverter(TypeAdapter<T> adapter) {
        this.adapter = adapter;
        mockResult = new ArrayList<>();
        mockResult.add("{\"code\":200,\"message\":\"成功，但是没有数据\",\"returndata\":[]}");
        mockResult.add("{\"code\":-1,\"message\":\"这里是接口返回的：错误的信息，抛出错误信息提示！\",\"returndata\":[]}");
        mockResult.add("{\"code\":401,\"message\":\"这里是接口返回的：权限不足，请重新登录！\",\"returndata\":[]}");
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        T t;
        String s = value.string();
        try {
            JSONObject jsonObject = new JSONObject(s);
            int code = jsonObject.getInt("code");
            // Only code 0 counts as success, so a body with code 401 throws a NetErrorException
            // with code 401.
            if (code != 0) {
                NetErrorException netErrorException = new NetErrorException(jsonObject.getString("message"), code);
                throw netErrorException;
            } else {
                // A missing returndata is filled with an empty object so the adapter receives {}
                // instead of getString throwing.
                if (!jsonObject.has("returndata")) {
                    jsonObject.put("returndata", new JSONObject());
                }
                t = adapter.fromJson(jsonObject.getString("returndata"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // This also covers a missing code or message key, and the original exception is not
            // attached.
            throw new NetErrorException("数据解析异常", 0);
        } finally {
            value.close();
        }
        return t;
    }
}
