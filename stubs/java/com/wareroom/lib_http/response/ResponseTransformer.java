// Stands in for lib_http's ResponseTransformer: unwraps Response<T> to its returndata, or fails with ApiException.
package com.wareroom.lib_http.response;

import com.wareroom.lib_http.exception.ApiException;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;

public class ResponseTransformer {
    public static <T> ObservableTransformer<Response<T>, T> handleResult() {
        return upstream -> upstream.flatMap(response -> {
            if (!response.isSuccess()) {
                return Observable.error(new ApiException(response.getCode(), response.getMessage()));
            }
            if (response.getReturndata() == null) {
                return Observable.error(new ApiException(response.getCode(), "returndata is missing"));
            }
            return Observable.just(response.getReturndata());
        });
    }
}
