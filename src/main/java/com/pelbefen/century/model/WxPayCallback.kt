/*
 * Wraps one integer flag; as a data class it compares and hashes by value.
 */
package com.pelbefen.century.model

data class WxPayCallback(
    val isPaySuccess : Int
)
