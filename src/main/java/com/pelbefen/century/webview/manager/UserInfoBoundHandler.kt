/*
 * Bridge handler that ignores the page's data and posts a new UpdateUserInfoAfterBind event on the
 * event bus; the callback is never called.
 */
package com.pelbefen.century.webview.manager

import com.pelbefen.century.model.UpdateUserInfoAfterBind
import com.pelbefen.century.utils.EventBusUtil
import com.pelbefen.century.webview.BridgeHandler
import com.pelbefen.century.webview.CallBackFunction

object UserInfoBoundHandler : BridgeHandler {
    override fun handler(data: String?, function: CallBackFunction?) {
        EventBusUtil.post(UpdateUserInfoAfterBind())
    }
}
