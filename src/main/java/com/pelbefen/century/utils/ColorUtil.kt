package com.pelbefen.century.utils

import android.graphics.PorterDuff
import android.widget.ImageView

object ColorUtil {

    /**
     * Tints the image of the view with color, e.g. a white back arrow shown black on a light bar.
     */
    fun setImageDrawableFilter(view: ImageView?, color: Int) {
        val drawable = view?.drawable ?: return
        // mutate() keeps the tint off other views that share the same drawable.
        view.setImageDrawable(drawable.mutate().apply { setColorFilter(color, PorterDuff.Mode.SRC_IN) })
    }
}
