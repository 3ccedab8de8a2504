package com.pelbefen.century.model

import android.graphics.Bitmap

/**
 * 个人名片
 */
data class CardItem (
    var imageUrl: String? = null,
    var qrBitmap: Bitmap? = null,
    var image: Int = 0
)
