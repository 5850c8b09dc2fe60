// Stands in for lib_base's BaseModel: gives each model the shared Retrofit of the hm module.
package com.wareroom.lib_base.mvp;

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

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class BaseModel {
    public static final String BASE_URL = "https://api.payapp.example/";

    private static Retrofit sRetrofit;

    protected Retrofit mRetrofit;

    public BaseModel() {
        mRetrofit = retrofit();
    }

    private static synchronized Retrofit retrofit() {
        if (sRetrofit == null) {
            sRetrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(new OkHttpClient())
                    .addConverterFactory(new GsonFactory(new Gson()))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        return sRetrofit;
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
