/*
 * Shows a bridge-enabled WebView page full screen, with a spacer view sized to the system status
 * bar height. onCreate sizes the spacer and then calls initWebView, which configures the settings,
 * registers two bridge handlers that log incoming web data and reply with fixed text, and loads
 * the start URL. Back presses move through the WebView history before closing the activity, and
 * onDestroy releases the WebView.
 */
package cn.obranor.app.activity.mall;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import cn.obranor.app.CheckActivity;
import cn.obranor.app.R;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;

public class BrowserActivity extends CheckActivity {
    private static final String TAG = "BrowserActivity";
    private BridgeWebView mWebView;
    private View mStatusBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall);
        mWebView = findViewById(R.id.web_view);
        mStatusBar = findViewById(R.id.status_bar);
        // Looks up the platform's status_bar_height dimension by name; a result of 0 means it was
        // not found, so the spacer keeps its layout height and the light status bar flag is not
        // set.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            ViewGroup.LayoutParams params = mStatusBar.getLayoutParams();
            params.height = getResources().getDimensionPixelSize(resourceId);
            mStatusBar.setLayoutParams(params);
        }
        initWebView();
    }

    private void initWebView() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(true);
        // The default handler answers bridge calls that name no registered handler, logging the
        // payload and replying with a fixed string.
        mWebView.setDefaultHandler(new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e(TAG, "DefaultHandler接收全部来自web的数据：" + data);
                function.onCallBack("DefaultHandler收到Web发来的数据，回传数据给你");
            }
        });
        // Only web calls to submitFromWeb reach this handler; the reply goes back through the
        // supplied callback.
        mWebView.registerHandler("submitFromWeb", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e(TAG, "指定Handler接收来自web的数据：" + data);
                function.onCallBack("指定Handler收到Web发来的数据，回传数据给你");
            }
        });
        mWebView.loadUrl("https://shop.example/cross-business/#/");
    }

    @Override
    public void onBackPressed() {
        // Goes back inside the page history first, so the activity closes only once the WebView
        // has no earlier entry.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
