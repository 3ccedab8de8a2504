/*
 * Immutable record of one banner entry: its image URL, redirect targets, sort order and create and
 * update audit fields.
 */
package com.pelbefen.century.model

/**
 * Being a data class, equals and hashCode compare all twenty-five fields, so two banners differing
 * only in updateTime are unequal.
 */
data class BannerInfo(
    val bannerUrl: String, val createBy: Int, val createByName: String, val createTime: String,
    val deleted: Int, val id: Int, val isEnable: Int, val redirect: Int, val redirectColumnFirCode: String,
    val redirectColumnFirId: Int, val redirectColumnFirName: String, val redirectColumnSecId: Int,
    val redirectColumnSecName: String, val redirectResId: Int, val redirectResTitle: String,
    val redirectUrl: String, val remark: String, val sort: Int, val title: String, val type: Int,
    val typeId: Int, val typeName: String, val updateBy: Int, val updateByName: String, val updateTime: String
){

}
