package com.pelbefen.century.utils

import android.util.Base64

object Base64Utils {

    /**
     * Base64 text of the bytes, on one line.
     */
    fun encode(data: ByteArray?): String {
        if (data == null) return ""
        return Base64.encodeToString(data, Base64.NO_WRAP)
    }
}
