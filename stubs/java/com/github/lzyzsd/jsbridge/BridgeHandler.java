// Stand-in for the JsBridge library's BridgeHandler (com.github.lzyzsd.jsbridge): native code that
// answers a call from the page.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
