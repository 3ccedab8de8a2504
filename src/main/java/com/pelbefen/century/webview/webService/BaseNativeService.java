/*
 * Base for bridge handlers that keeps the IWebFun given at construction so subclasses can act on
 * the page through getWebFun.
 */
package com.pelbefen.century.webview.webService;

import com.pelbefen.century.webview.BridgeHandler;
import com.pelbefen.century.webview.webService.model.IWebFun;

public abstract class BaseNativeService implements BridgeHandler {
    private IWebFun mWebFun;

    public BaseNativeService(IWebFun webFun) {
        this.mWebFun = webFun;
    }

    protected IWebFun getWebFun() {
        return mWebFun;
    }
}
