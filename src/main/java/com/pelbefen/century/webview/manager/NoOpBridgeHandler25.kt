package com.pelbefen.century.webview.manager

import com.pelbefen.century.webview.BridgeHandler
import com.pelbefen.century.webview.CallBackFunction

/**
 * Bridge handler that ignores its data and never answers the callback.
 */
object NoOpBridgeHandler25 : BridgeHandler {
    override fun handler(data: String?, function: CallBackFunction?) {}
}
