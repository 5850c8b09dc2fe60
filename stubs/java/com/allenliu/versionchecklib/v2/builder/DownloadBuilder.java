// Stand-in for the version-check library's DownloadBuilder (com.allenliu.versionchecklib): runs the
// version request over HTTP and shows the app's update dialog for the UIData its listener returns.
// The dialog's library buttons work as the library's do: cancel (versionchecklib_version_dialog_cancel)
// cancels the dialog as Back does; update (versionchecklib_version_dialog_commit) closes it and hands
// the download URL to the device in an ACTION_VIEW intent. Downloading and installing the new APK is
// left to the device.
package com.allenliu.versionchecklib.v2.builder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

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

    private void showDialog(final Context context, UIData data) {
        // With no dialog listener set, this stub shows nothing, whereas the library then shows its
        // own default update dialog.
        if (dialogListener == null) {
            return;
        }
        final Dialog dialog = dialogListener.getCustomVersionDialog(context, data);
        if (dialog == null) {
            return;
        }
        View cancel = libraryButton(context, dialog, "versionchecklib_version_dialog_cancel");
        if (cancel != null) {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
        }
        View commit = libraryButton(context, dialog, "versionchecklib_version_dialog_commit");
        if (commit != null) {
            final String url = data.getDownloadUrl();
            commit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent download = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (!(context instanceof Activity)) {
                        download.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(download);
                }
            });
        }
        dialog.show();
    }

    // The library's button ids are declared by the app's dialog layout, so they are looked up by name.
    private static View libraryButton(Context context, Dialog dialog, String name) {
        int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
        return id == 0 ? null : dialog.findViewById(id);
    }
}
