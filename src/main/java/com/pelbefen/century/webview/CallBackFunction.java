package com.pelbefen.century.webview;

/**
 * Carries an answer across the bridge: the page's answer to a native callHandler, or a native
 * answer back to the page.
 */
public interface CallBackFunction {

    void onCallBack(String data);
}
