/*
 * Takes an order sent from JavaScript as JSON, parses it into OrderInfo with GsonUtil, and passes
 * its prepay id, package value, nonce, signature and timestamp to WXUtil.wxPay. The callback
 * function is never used, so the page gets no reply.
 */
package com.pelbefen.century.webview.manager

import android.text.TextUtils

import com.pelbefen.century.manager.WXUtil
import com.pelbefen.century.model.OrderInfo
import com.pelbefen.century.utils.GsonUtil
import com.pelbefen.century.webview.BridgeHandler
import com.pelbefen.century.webview.CallBackFunction

object NativePayOrderHandler : BridgeHandler {

    /**
     * 收到JS的信息
     *
     * @param data 传递的数据
     * @param function 会回调的方法
     */
    override fun handler(data: String?, function: CallBackFunction?) {
        println("TAG  registerHandler  ON_NATIVE_PAY_ORDER_INFO   ---  handleSendMessage ->  data == $data")
        // Null or empty data skips parsing, so no payment call is made.
        if (!TextUtils.isEmpty(data)) {
            val info: OrderInfo = GsonUtil.fromJson<OrderInfo>(data, OrderInfo::class.java)
            // A parsed result without orderInfo ends quietly without calling wxPay.
            info?.let { info ->
                info.orderInfo?.let { orderInfo ->
                    WXUtil.wxPay(
                        orderInfo.prepayId,
                        orderInfo.packageValue,
                        orderInfo.nonceStr,
                        orderInfo.paySign,
                        orderInfo.timeStamp
                    )
                }
            }
        }
    }
}
