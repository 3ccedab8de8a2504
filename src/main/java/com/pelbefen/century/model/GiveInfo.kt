/*
 * Holds one order's price, count, used count and string times; its detailList reference is fixed,
 * but the ArrayList stays mutable.
 */
package com.pelbefen.century.model

data class GiveInfo(
    val cover: String,
    val expiryEndTime: String,
    val num: Int,
    val orderId: Int,
    val outTradeNo: String,
    val payTime: String,
    val price: Double,
    val subtitle: String,
    val title: String,
    val useNum: Int,
    val detailList: ArrayList<DetailList>
)
