/*
 * Immutable value with generated equality; only activityCenterId may be null.
 */
package com.pelbefen.century.model

data class ProductBind(
    val id: Int,
    val activityCenterId: Int?,
    val productId: Int,
    val weight: Int,
    val productName: String
)
