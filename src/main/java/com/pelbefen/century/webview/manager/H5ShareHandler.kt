/*
 * Bridge handler that parses the page's JSON data into an H5ShareReceiver with Gson and posts it
 * on the event bus; the callback is never invoked.
 */
package com.pelbefen.century.webview.manager

import com.google.gson.Gson
import com.pelbefen.century.model.H5ShareReceiver
import com.pelbefen.century.utils.EventBusUtil
import com.pelbefen.century.webview.BridgeHandler
import com.pelbefen.century.webview.CallBackFunction

object H5ShareHandler : BridgeHandler {
    override fun handler(data: String?, function: CallBackFunction?) {
        EventBusUtil.post(Gson().fromJson(data, H5ShareReceiver::class.java))
    }
}
