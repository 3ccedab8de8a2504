/*
 * Holds one resource's ids, price and counts; as a plain class, instances compare by identity.
 */
package com.pelbefen.century.model

class ResList (
    val isRights: Int,
    val subtitle: String,
    val id: Int,
    val columnSecId: Int,
    val title: String,
    val price: Double,
    val rightsType: Int,
    val cover: String,
    val viewCount: Int,
    val columnFirId: Int)
