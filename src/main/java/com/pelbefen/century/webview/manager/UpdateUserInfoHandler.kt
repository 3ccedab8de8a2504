/*
 * Answers any JavaScript call by posting an UpdateUserInfoAfterBind event through EventBusUtil;
 * the data and callback function are ignored, so the page gets no reply.
 */
package com.pelbefen.century.webview.manager

import com.pelbefen.century.model.UpdateUserInfoAfterBind
import com.pelbefen.century.utils.EventBusUtil
import com.pelbefen.century.webview.BridgeHandler
import com.pelbefen.century.webview.CallBackFunction

object UpdateUserInfoHandler : BridgeHandler {

    /**
     * 收到JS的信息
     *
     * @param data 传递的数据
     * @param function 会回调的方法
     */
    override fun handler(data: String?, function: CallBackFunction?) {
        EventBusUtil.post(UpdateUserInfoAfterBind())
    }
}
