/*
 * Immutable bundle of mostly integer ids and flags, plus two string fields: goodsId and createWay.
 */
package com.pelbefen.century.model

import com.google.gson.annotations.JsonAdapter

/**
 * When Gson deserializes this class, the JsonAdapter annotation makes it read resourceId through
 * IntTypeAdapter, while every other field uses Gson's default handling.
 */
data class EqParamInfo(
    val columnFirId: Int,
    val contentable: Int,
    val teacherable: Int,
    val likeUserNamesable: Int,
    val userId: Int,
    val isEnable: Int,
    val type: Int,
    val resourceColFirType: Int,
    val columnFirType: Int,
    val payStatus: Int,
    val isUpper: Int,
    @JsonAdapter(IntTypeAdapter::class)
    val resourceId: Int,
    val resourceType: Int,
    val goodsId: String,
    val createWay: String,
    val goodsType: Int,
    val typeId: Int,
    val id: Int

)
