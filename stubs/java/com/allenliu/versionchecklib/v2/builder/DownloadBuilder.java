// Stand-in for the version-check library's DownloadBuilder (com.allenliu.versionchecklib): runs the
// version request over HTTP and shows the app's update dialog for the UIData its listener returns.
// Downloading and installing the new APK is left to the device.
package com.allenliu.versionchecklib.v2.builder;

import android.app.Dialog;
import android.content.Context;

import com.allenliu.versionchecklib.v2.callback.CustomVersionDialogListener;
import com.allenliu.versionchecklib.v2.callback.RequestVersionListener;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadBuilder {
    private final RequestVersionBuilder request;
    private final RequestVersionListener requestListener;
    private final UIData uiData;
    private CustomVersionDialogListener dialogListener;

    public DownloadBuilder(UIData uiData) {
        this.request = null;
        this.requestListener = null;
        this.uiData = uiData;
    }

    DownloadBuilder(RequestVersionBuilder request, RequestVersionListener listener) {
        this.request = request;
        this.requestListener = listener;
        this.uiData = null;
    }

    public DownloadBuilder setCustomVersionDialogListener(CustomVersionDialogListener listener) {
        this.dialogListener = listener;
        return this;
    }

    public void executeMission(final Context context) {
        if (request == null) {
            showDialog(context, uiData);
            return;
        }
        Request httpRequest;
        try {
            FormBody.Builder form = new FormBody.Builder();
            if (request.params != null) {
                for (Map.Entry<String, Object> param : request.params.entrySet()) {
                    form.add(param.getKey(), String.valueOf(param.getValue()));
                }
            }
            httpRequest = new Request.Builder()
                    .url(request.url)
                    .method(request.method.name(), form.build())
                    .build();
        } catch (RuntimeException e) {
            // A missing or malformed URL.
            deliverFailure(String.valueOf(e.getMessage()));
            return;
        }
        request.client.newCall(httpRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!call.isCanceled()) {
                    deliverFailure(String.valueOf(e.getMessage()));
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    final String body = response.body().string();
                    if (!response.isSuccessful()) {
                        deliverFailure("HTTP " + response.code());
                        return;
                    }
                    request.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            UIData data = requestListener.onRequestVersionSuccess(DownloadBuilder.this, body);
                            // null means there is no update to offer.
                            if (data != null) {
                                showDialog(context, data);
                            }
                        }
                    });
                } catch (IOException e) {
                    deliverFailure(String.valueOf(e.getMessage()));
                } finally {
                    response.close();
                }
            }
        });
    }

    private void deliverFailure(final String message) {
        request.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                requestListener.onRequestVersionFailure(message);
            }
        });
    }

    private void showDialog(Context context, UIData data) {
        if (dialogListener == null) {
            return;
        }
        Dialog dialog = dialogListener.getCustomVersionDialog(context, data);
        if (dialog != null) {
            dialog.show();
        }
    }
}
