package com.pelbefen.century.webview;

/**
 * A native handler that the page calls by name through BridgeWebView.registerHandler.
 */
public interface BridgeHandler {

    /**
     * @param data     the data the page sent
     * @param function answers the page; null when the page asked for no answer
     */
    void handler(String data, CallBackFunction function);
}
