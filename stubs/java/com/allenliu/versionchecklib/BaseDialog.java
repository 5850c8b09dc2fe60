// Stand-in for the version-check library's BaseDialog (com.allenliu.versionchecklib): a Dialog with
// the given theme that shows the given layout, and tells a callback when it is cancelled.
package com.allenliu.versionchecklib;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class BaseDialog extends Dialog {

    public interface OnCancelCallBack {
        void onCancel();
    }

    private OnCancelCallBack onCancelCallBack;

    public BaseDialog(Context context, int themeResId, int layoutResId) {
        super(context, themeResId);
        setContentView(layoutResId);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (onCancelCallBack != null) {
                    onCancelCallBack.onCancel();
                }
            }
        });
    }

    public void setOnCancelCallBack(OnCancelCallBack callBack) {
        this.onCancelCallBack = callBack;
    }
}
