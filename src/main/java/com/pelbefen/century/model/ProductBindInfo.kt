/*
 * Holds ProductBind's fields, but activityCenterId is non-null and equality is by identity.
 */
package com.pelbefen.century.model

class ProductBindInfo(
    val activityCenterId: Int,
    val id: Int,
    val productId: Int,
    val productName: String,
    val weight: Int
)
