/*
 * Wraps an Int share-type code; the companion names the five values 0 to 4.
 */
package com.pelbefen.century.model

//分享类型
@JvmInline
value class ShareType(val type: Int) {
    companion object {
        val Punch = ShareType(0)
        val Share = ShareType(1)
        val H5_Share = ShareType(2)
        val Live = ShareType(3)
        val H5ShareCode = ShareType(4)
    }
}
