// Stand-in for the JsBridge library's BridgeWebViewClient (com.github.lzyzsd.jsbridge): the client a
// BridgeWebView needs to keep its bridge working. This stand-in's bridge answers through its
// JavaScript interface, so the client adds nothing to WebViewClient.
package com.github.lzyzsd.jsbridge;

import android.webkit.WebViewClient;

public class BridgeWebViewClient extends WebViewClient {
    public BridgeWebViewClient(BridgeWebView webView) {
    }
}
