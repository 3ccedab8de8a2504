/*
 * Carries pay parameters as a data class; every field except partnerId is nullable.
 */
package com.pelbefen.century.model

data class WxPayInfo(
    val appId: String?,
    val mwebUrl:String?,
    val nonceStr: String?,
    val packageValue: String?,
    val paySign: String?,
    val resultId: Int?,
    val signType: String?,
    val timeStamp: String?,
    val prepayId : String?,
    val partnerId: String
)
