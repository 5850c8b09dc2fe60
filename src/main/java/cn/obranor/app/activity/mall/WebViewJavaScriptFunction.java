/*
 * Declares one no-argument method, getUserIdByNative, for implementers to supply.
 */
package cn.obranor.app.activity.mall;

public abstract interface WebViewJavaScriptFunction {

    public void getUserIdByNative();
}
