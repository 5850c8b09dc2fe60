package cn.obranor.app.api;

import com.google.gson.JsonParseException;

import io.reactivex.observers.ResourceObserver;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;

/**
 * Turns every stream error into a NetErrorException before handing it to onFail.
 */
public abstract class ApiSubscriber<T> extends ResourceObserver<T> {

    @Override
    public void onError(Throwable throwable) {
        // Codes: JSON parse errors 0, unknown host 1, socket timeout 6, failed connect 7, anything
        // else -99. An incoming NetErrorException is passed on as is, keeping its code, and a null
        // throwable reaches onFail as null.
        onFail(throwable != null ? (throwable instanceof NetErrorException ? (NetErrorException) throwable : (throwable instanceof UnknownHostException ? new NetErrorException(throwable, 1) : ((throwable instanceof JSONException || throwable instanceof JsonParseException) ? new NetErrorException(throwable, 0) : ((throwable instanceof SocketTimeoutException) ? new NetErrorException(throwable, 6) : ((throwable instanceof ConnectException) ? new NetErrorException(throwable, 7) : new NetErrorException(throwable, -99)))))) : null);
    }

    protected abstract void onFail(NetErrorException netErrorException);
}
