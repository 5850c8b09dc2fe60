/*
 * Retrofit converter factory that turns each response body into the declared return type through
 * HandlerErrorGsonResponseBodyConverter, using a Gson adapter for that type.
 */
package cn.obranor.app.api;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Parses every reply through HandlerErrorGsonResponseBodyConverter, which unwraps the
 * code/message/returndata envelope.
 */
public final class CustomGsonConverterFactory extends Converter.Factory {
    private final Gson gson;

    /**
     * The constructor is private, so create() is the only entry and it supplies a default Gson.
     */
    private CustomGsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    public static CustomGsonConverterFactory create() {
        return new CustomGsonConverterFactory(new Gson());
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // The adapter is looked up for each declared return type, so every endpoint decodes
        // straight into its own bean.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new HandlerErrorGsonResponseBodyConverter<>(adapter);
    }
}
