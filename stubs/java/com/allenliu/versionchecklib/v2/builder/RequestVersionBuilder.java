// Stand-in for the version-check library's RequestVersionBuilder (com.allenliu.versionchecklib): the
// URL, method and parameters of a version request.
package com.allenliu.versionchecklib.v2.builder;

import android.os.Handler;

import com.allenliu.versionchecklib.core.http.HttpParams;
import com.allenliu.versionchecklib.core.http.HttpRequestMethod;
import com.allenliu.versionchecklib.v2.callback.RequestVersionListener;

import okhttp3.OkHttpClient;

public class RequestVersionBuilder {
    final OkHttpClient client;
    final Handler mainHandler;
    String url;
    /**
     * In this stub the method is POST unless it is set otherwise, while the library's own default
     * is GET.
     */
    HttpRequestMethod method = HttpRequestMethod.POST;
    HttpParams params;

    public RequestVersionBuilder(OkHttpClient client, Handler mainHandler) {
        this.client = client;
        this.mainHandler = mainHandler;
    }

    public RequestVersionBuilder setRequestUrl(String url) {
        this.url = url;
        return this;
    }

    public RequestVersionBuilder setRequestMethod(HttpRequestMethod method) {
        this.method = method;
        return this;
    }

    public RequestVersionBuilder setRequestParams(HttpParams params) {
        this.params = params;
        return this;
    }

    public DownloadBuilder request(RequestVersionListener listener) {
        return new DownloadBuilder(this, listener);
    }
}
