/*
 * Immutable share data: nextId and forwardId are required, while the other fields default to null.
 */
package com.pelbefen.century.model

class H5ShareReceiver(
    val id: String? = null,
    val nextId: Int,
    val forwardId: Int,
    val cover: String? = null,
    val subtitle: String? = null,
    val title: String? = null
)
