// Stand-in for the Qiyu customer-service SDK's Unicorn (com.qiyukf.unicorn.api). The chat is the
// service's part and is not reachable here, so opening it only logs the request.
package com.qiyukf.unicorn.api;

import android.content.Context;
import android.util.Log;

public class Unicorn {
    private static final String TAG = "Unicorn";

    public static void openServiceActivity(Context context, String title, ConsultSource source) {
        Log.i(TAG, "customer service is not available here: " + title
                + (source == null ? "" : " (group " + source.groupId + ", from " + source.uri + " " + source.title + ", " + source.custom + ")"));
    }
}
