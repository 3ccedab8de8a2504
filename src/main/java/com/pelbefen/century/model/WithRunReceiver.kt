/*
 * Three read-only integers in a plain class; equality compares identity, not values.
 */
package com.pelbefen.century.model

class WithRunReceiver(
    val resourId: Int,
    val index: Int,
    val chapter: Int
)
