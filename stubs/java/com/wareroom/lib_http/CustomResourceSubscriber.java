// Stands in for lib_http's CustomResourceSubscriber: an observer whose errors all arrive as ApiException.
package com.wareroom.lib_http;

import com.wareroom.lib_http.exception.ApiException;

import io.reactivex.observers.ResourceObserver;

public abstract class CustomResourceSubscriber<T> extends ResourceObserver<T> {
    public CustomResourceSubscriber() {
    }

    @Override
    public void onNext(T t) {
    }

    @Override
    public final void onError(Throwable e) {
        onError(e instanceof ApiException ? (ApiException) e : new ApiException(e));
    }

    public abstract void onError(ApiException e);

    @Override
    public void onComplete() {
    }
}
