/*
 * Handles a bridge call by forwarding its data unchanged to the page's onJSCallback handler.
 */
package com.pelbefen.century.webview.webService.services;

import com.pelbefen.century.webview.CallBackFunction;
import com.pelbefen.century.webview.webService.BaseNativeService;
import com.pelbefen.century.webview.webService.model.IWebFun;

public class NativeCallBackService extends BaseNativeService{
    public NativeCallBackService(IWebFun webFun) {
        super(webFun);
    }
    @Override
    public void handler(String data, CallBackFunction function) {
        // The reply function is ignored, and no response callback is passed to the page.
        getWebFun().callHandler("onJSCallback", data, null);
    }
}
