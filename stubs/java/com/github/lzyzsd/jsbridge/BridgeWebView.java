// Stand-in for the JsBridge library's BridgeWebView (com.github.lzyzsd.jsbridge): a WebView that keeps
// named native handlers and a default one. The page calls them through the JavaScript interface
// "WebViewJavascriptBridge": callHandler(handlerName, data) runs the handler registered under that
// name (the default handler for an unknown or empty name) and returns the data it answers with.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BridgeWebView extends WebView {
    private final Map<String, BridgeHandler> handlers = new ConcurrentHashMap<>();
    private volatile BridgeHandler defaultHandler;

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addJavascriptInterface(new JsInterface(), "WebViewJavascriptBridge");
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            handlers.put(handlerName, handler);
        }
    }

    public void setDefaultHandler(BridgeHandler handler) {
        this.defaultHandler = handler;
    }

    private class JsInterface {
        @JavascriptInterface
        public String callHandler(String handlerName, String data) {
            BridgeHandler handler = handlerName == null ? null : handlers.get(handlerName);
            if (handler == null) {
                handler = defaultHandler;
            }
            if (handler == null) {
                return null;
            }
            final String[] answer = new String[1];
            handler.handler(data, new CallBackFunction() {
                @Override
                public void onCallBack(String responseData) {
                    answer[0] = responseData;
                }
            });
            return answer[0];
        }
    }
}
