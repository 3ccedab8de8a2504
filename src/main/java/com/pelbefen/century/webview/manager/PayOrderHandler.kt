/*
 * Bridge handler that reads an order sent by the page as JSON and passes its five payment fields
 * to WXUtil.wxPay; the callback is never answered.
 */
package com.pelbefen.century.webview.manager

import android.text.TextUtils

import com.pelbefen.century.manager.WXUtil
import com.pelbefen.century.model.OrderInfo
import com.pelbefen.century.utils.GsonUtil
import com.pelbefen.century.webview.BridgeHandler
import com.pelbefen.century.webview.CallBackFunction

object PayOrderHandler : BridgeHandler {

    override fun handler(data: String?, function: CallBackFunction?) {

        // Prints the raw payload to standard output.
        println("TAG  registerHandler  ON_NATIVE_PAY_ORDER_INFO   ---  handleSendMessage ->  data == $data")


        // Null or empty data skips parsing, so nothing is paid.
        if (!TextUtils.isEmpty(data)) {
            // If parsing yields null or the order has no orderInfo, nothing happens and the page
            // gets no reply.
            GsonUtil.fromJson(data, OrderInfo::class.java)?.let { orderInfo ->

                orderInfo.orderInfo?.let { info ->
                    WXUtil.wxPay(
                        info.prepayId,
                        info.packageValue,
                        info.nonceStr,
                        info.paySign,
                        info.timeStamp
                    )
                }
            }
        }
    }
}
