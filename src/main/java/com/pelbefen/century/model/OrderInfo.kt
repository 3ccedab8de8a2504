/*
 * Wraps a WxPayInfo that starts null and is read-only outside this class.
 */
package com.pelbefen.century.model

/**
 * description：微信下单返回的entity封装类
 */
class OrderInfo {
    var orderInfo: WxPayInfo? = null
        private set
}
