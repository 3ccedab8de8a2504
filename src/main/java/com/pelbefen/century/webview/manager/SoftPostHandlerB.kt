/*
 * Bridge handler that parses the page's JSON data into a SoftPost with Gson and posts it on the
 * event bus; the callback is never invoked.
 */
package com.pelbefen.century.webview.manager

import com.google.gson.Gson
import com.pelbefen.century.model.SoftPost
import com.pelbefen.century.utils.EventBusUtil
import com.pelbefen.century.webview.BridgeHandler
import com.pelbefen.century.webview.CallBackFunction

object SoftPostHandlerB : BridgeHandler {

    override fun handler(data: String?, function: CallBackFunction?) {
        EventBusUtil.post(Gson().fromJson(data, SoftPost::class.java))
    }
}
