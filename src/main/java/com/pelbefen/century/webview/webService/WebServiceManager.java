/*
 * Wires native handlers into a BridgeWebView. The constructor builds a map from handler name to
 * service, with every service sharing the given IWebFun, then registers each entry on the view.
 * All the work happens in the constructor, so creating the manager is what installs the handlers.
 */
package com.pelbefen.century.webview.webService;

import com.annimon.stream.Stream;
import com.pelbefen.century.webview.BridgeWebView;
import com.pelbefen.century.webview.webService.model.IWebFun;
import com.pelbefen.century.webview.webService.services.NativeCallBackService;
import com.pelbefen.century.webview.webService.services.NativeClickService;

import java.util.HashMap;
import java.util.Map;

public class WebServiceManager {

    public WebServiceManager(BridgeWebView webView, IWebFun webFun) {
        //////////////////////////////////////////////////////////
        // config nativeServices
        //////////////////////////////////////////////////////////
        Map<String, BaseNativeService> nativeServices = new HashMap<>();
        // Keys are the handler names the page calls; putting the same key twice would keep only
        // the later service.
        configServices(webFun, nativeServices);

        /////////////////////////////////////////////////////////
        // inject nativeServices
        /////////////////////////////////////////////////////////
        injectService(webView, nativeServices);
    }

    /**
     * register nativeServices for web action
     *
     * @param iWebFun        web function
     * @param nativeServices nativeServices
     */
    private void configServices(IWebFun iWebFun, Map<String, BaseNativeService> nativeServices) {
        //register web action native service
        nativeServices.put("testMethod", new NativeClickService(iWebFun));
        nativeServices.put("on_native_callback", new NativeCallBackService(iWebFun));
    }

    /**
     * @param webView        bridge webview
     * @param nativeServices native services need to inject
     */
    private void injectService(BridgeWebView webView, Map<String, BaseNativeService> nativeServices) {
        // Iterates the map's entries; HashMap order is unspecified, so the order in which handlers
        // are registered is not fixed.
        Stream.of(nativeServices).forEach(item -> webView.registerHandler(item.getKey(), item.getValue()));
    }
}
