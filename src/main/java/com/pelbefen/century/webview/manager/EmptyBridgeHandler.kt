package com.pelbefen.century.webview.manager

import com.pelbefen.century.webview.BridgeHandler
import com.pelbefen.century.webview.CallBackFunction

object EmptyBridgeHandler : BridgeHandler {

    /**
     * 收到JS的信息
     *
     * @param data 传递的数据
     * @param function 会回调的方法
     */
    override fun handler(data: String?, function: CallBackFunction?) {

    }
}
