// Stands in for lib_base's BaseModel: gives each model the shared Retrofit of the hm module, whose requests
// name the app's signed-in partner.
package com.wareroom.lib_base.mvp;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.wareroom.lib_http.response.Response;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class BaseModel {
    public static final String BASE_URL = "https://api.payapp.example/";

    private static Retrofit sRetrofit;
    private static Context sAppContext;

    protected Retrofit mRetrofit;

    public BaseModel() {
        mRetrofit = retrofit();
    }

    /** The app whose signed-in partner (prefs UserInfo: id, token) every request names. */
    public static void init(Context context) {
        sAppContext = context.getApplicationContext();
    }

    private static synchronized Retrofit retrofit() {
        if (sRetrofit == null) {
            sRetrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(withUser(chain.request()))).build())
                    .addConverterFactory(new GsonFactory(new Gson()))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        return sRetrofit;
    }

    /** Adds the signed-in partner's id and token to a POST's form, when they are set. */
    private static Request withUser(Request request) {
        if (sAppContext == null || !"POST".equals(request.method())) {
            return request;
        }
        SharedPreferences sp = sAppContext.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        String id = sp.getString("id", ""), token = sp.getString("token", "");
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(token)) {
            return request;
        }
        FormBody.Builder form = new FormBody.Builder();
        if (request.body() instanceof FormBody) {
            FormBody given = (FormBody) request.body();
            for (int i = 0; i < given.size(); i++) {
                form.addEncoded(given.encodedName(i), given.encodedValue(i));
            }
        }
        form.add("id", id).add("token", token);
        return request.newBuilder().post(form.build()).build();
    }

    /**
     * Parses each reply body with Gson into the declared return type. A failed reply keeps only its
     * code and message, whatever its returndata holds.
     */
    private static final class GsonFactory extends Converter.Factory {
        private final Gson gson;

        GsonFactory(Gson gson) {
            this.gson = gson;
        }

        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            final TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
            return (Converter<ResponseBody, Object>) body -> {
                try {
                    JsonElement json = JsonParser.parseReader(body.charStream());
                    if (json.isJsonObject()) {
                        JsonObject envelope = json.getAsJsonObject();
                        JsonElement code = envelope.get("code");
                        if (code == null || !code.isJsonPrimitive()
                                || !Response.CODE_SUCCESS.equals(code.getAsString())) {
                            envelope.remove("returndata");
                        }
                    }
                    return adapter.fromJsonTree(json);
                } finally {
                    body.close();
                }
            };
        }
    }
}
