/*
 * Handles a bridge call by parsing its JSON data into a JsModel and dispatching on its action to
 * the matching IWebFun operation, such as closing, refreshing or sharing the page.
 */
package com.pelbefen.century.webview.webService.services;

import com.pelbefen.century.helper.AndroidKit;
import com.pelbefen.century.model.JsModel;
import com.pelbefen.century.model.ShareModel;
import com.pelbefen.century.webview.CallBackFunction;
import com.pelbefen.century.webview.webService.BaseNativeService;
import com.pelbefen.century.webview.webService.model.IWebFun;

public class NativeClickService extends BaseNativeService {

    public NativeClickService(IWebFun webFun) {
        super(webFun);
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        JsModel model = JsModel.parseJson(data);

        if (model == null) {
            // Data that yields no model ends the call without storing the callback or replying.
            return;
        }
        JsModel.JsParams p = model.params();

        AndroidKit.getStringPreference("user_token", "");
        // The callback is stored before the dispatch so the IWebFun can answer the page later,
        // even for actions the switch does not list.
        getWebFun().setCallBack(function);

        switch (model.action()) {
            case "view_init":
                 // view_init passes the page's can_share flag together with share data built from
                 // the same params.
                 getWebFun().setShareParams(p.can_share(), new ShareModel(p));
                break;
            case "back":
                getWebFun().finishPage();
                break;
            case "refresh":
                getWebFun().refresh();
                break;
            case "login":
                getWebFun().getLoginState();
                break;
            case "main":
                getWebFun().openMain();
                break;
            case "share_page":
                getWebFun().sharePage(new ShareModel(p));
                break;
            case "resource_ready":
                //通知加载webview
                getWebFun().onResourceReady();
                break;
        }
    }
}
