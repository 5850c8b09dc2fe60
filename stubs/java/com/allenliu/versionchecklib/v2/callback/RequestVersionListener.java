// Stand-in for the version-check library's RequestVersionListener (com.allenliu.versionchecklib):
// receives the version request's reply on the main thread; returning UIData shows the dialog,
// returning null shows nothing.
package com.allenliu.versionchecklib.v2.callback;

import com.allenliu.versionchecklib.v2.builder.DownloadBuilder;
import com.allenliu.versionchecklib.v2.builder.UIData;

public interface RequestVersionListener {
    UIData onRequestVersionSuccess(DownloadBuilder downloadBuilder, String result);

    void onRequestVersionFailure(String message);
}
