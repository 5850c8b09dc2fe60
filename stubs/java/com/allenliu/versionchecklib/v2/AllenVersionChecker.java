// Stand-in for the version-check library's AllenVersionChecker (com.allenliu.versionchecklib): starts
// version requests and update dialogs, and cancels the ones still pending.
package com.allenliu.versionchecklib.v2;

import android.os.Handler;
import android.os.Looper;

import com.allenliu.versionchecklib.v2.builder.DownloadBuilder;
import com.allenliu.versionchecklib.v2.builder.RequestVersionBuilder;
import com.allenliu.versionchecklib.v2.builder.UIData;

import okhttp3.OkHttpClient;

public class AllenVersionChecker {
    private static final AllenVersionChecker INSTANCE = new AllenVersionChecker();

    // Every version request runs on this client, and its reply is handed over through this handler,
    // so cancelAllMission can stop both.
    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static AllenVersionChecker getInstance() {
        return INSTANCE;
    }

    public RequestVersionBuilder requestVersion() {
        return new RequestVersionBuilder(client, mainHandler);
    }

    /**
     * Shows the update dialog for an already known version, without a request.
     */
    public DownloadBuilder downloadOnly(UIData uiData) {
        return new DownloadBuilder(uiData);
    }

    /**
     * Cancels the requests in flight and drops replies not yet handed to their listeners.
     */
    public void cancelAllMission() {
        client.dispatcher().cancelAll();
        mainHandler.removeCallbacksAndMessages(null);
    }
}
