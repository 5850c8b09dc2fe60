/*
 * Hosts the mall web page in a bridge WebView and gives the page the user id in two ways: as a uid
 * query parameter on the start URL and as the reply to bridge calls. File inputs on the page reach
 * the WebChromeClient hooks, which store the page's callback in one of two fields and launch an
 * image picker; onActivityResult hands the chosen Uri back and clears that field. A logout button
 * asks for confirmation and then finishes the activity.
 */
package cn.obranor.app.activity.mall;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.obranor.app.CheckActivity;
import cn.obranor.app.R;
import cn.obranor.app.widget.dialog.MessageDialog;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;

public class MallActivity extends CheckActivity {
    private static final String TAG = "MallActivity";
    private BridgeWebView mBridgeWebView;
    /**
     * Pending callback from the legacy single-file chooser hooks; set by openFileChooser and
     * cleared once answered.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending callback from onShowFileChooser; null when no such chooser request is open.
     */
    private ValueCallback<Uri[]> mUploadMessageArray;
    /**
     * Request code for the image picker; onActivityResult ignores results that carry any other
     * code.
     */
    private static final int RC_IMG_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall);
        initViews();
    }

    private void initViews() {
        View statusBar = findViewById(R.id.status_bar);
        // A lookup result of 0 means the dimension is absent, which leaves the spacer at its
        // layout height.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            ViewGroup.LayoutParams params = statusBar.getLayoutParams();
            params.height = getResources().getDimensionPixelSize(resourceId);
            statusBar.setLayoutParams(params);
        }
        //退出
        findViewById(R.id.db_login_out).setOnClickListener(v -> {
            new MessageDialog(MallActivity.this)
                    .setMessage("是否退出商城?")
                    .setOnConfirmClickListener(dialog -> {
                        dialog.dismiss();
                        finish();
                    })
                    .show();
        });
        mBridgeWebView = findViewById(R.id.web_view);
        WebSettings webSettings = mBridgeWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);// LocalStorage支持
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDatabaseEnabled(true);
        // Both handlers use the payload only for logging and reply with userid, so the page gets
        // the same id whether it calls getUserIdByNative or sends an unnamed message.
        mBridgeWebView.setDefaultHandler(new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e(TAG, "DefaultHandler接收全部来自web的数据：" + data);
                function.onCallBack(userid);
            }
        });

        mBridgeWebView.registerHandler("getUserIdByNative", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e(TAG, "指定Handler接收来自web的数据：" + data);
                function.onCallBack(userid);
            }
        });
        mBridgeWebView.setWebChromeClient(new WebChromeClient() {

            // Legacy file chooser hooks
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                openFileChooser(uploadMsg);
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
                openFileChooser(valueCallback);
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                mUploadMessage = valueCallback;
                pickFile();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadMsg, FileChooserParams fileChooserParams) {
                mUploadMessageArray = uploadMsg;
                pickFile();
                return true;
            }
        });
        mBridgeWebView.loadUrl("https://shop.example/cross-business/#/?uid=" + userid);
        mBridgeWebView.setWebViewClient(new BridgeWebViewClient(mBridgeWebView) {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.d(TAG, "onPageStarted: " + url);
            }
        });

    }

    public void pickFile() {
        Intent chooserIntent = new Intent(Intent.ACTION_GET_CONTENT);
        chooserIntent.setType("image/*");
        startActivityForResult(chooserIntent, RC_IMG_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_IMG_PICK) {
            // Returns early when no chooser request is pending.
            if (mUploadMessage == null && mUploadMessageArray == null) return;
            if (mUploadMessage != null && mUploadMessageArray == null) {
                // A cancelled pick (resultCode not RESULT_OK) or a null intent yields null, which
                // still answers the page's request.
                Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }
            // For the array callback, a single chosen Uri is wrapped in a one-element array, and a
            // cancel passes null rather than an empty array.
            if (mUploadMessage == null && mUploadMessageArray != null) {
                Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                // The callback must always be answered, also on cancel, or the chooser stops opening
                mUploadMessageArray.onReceiveValue(result != null ? new Uri[]{result} : null);
                mUploadMessageArray = null;
            }
        }
    }
}
