// Stand-in for ShareSDK's OnekeyShare (cn.sharesdk.onekeyshare): the social share sheet. Sharing to the
// social platforms is the service's part and is not reachable here, so show only logs what would be
// shared.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;

public class OnekeyShare {
    private static final String TAG = "OnekeyShare";

    private String title;
    private String titleUrl;
    private String text;
    private String imagePath;
    private String url;
    private String comment;

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void show(Context context) {
        Log.i(TAG, "sharing is not available here: title=" + title + ", titleUrl=" + titleUrl + ", text=" + text
                + ", imagePath=" + imagePath + ", url=" + url + ", comment=" + comment);
    }
}
