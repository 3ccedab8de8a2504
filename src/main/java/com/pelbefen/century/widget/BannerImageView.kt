/*
 * Banner image view whose setLayoutParam call sizes it to match the parent's width and a fixed
 * dp_130 height. It then shows either a local drawable or an image loaded from a URL, and returns
 * itself for chaining.
 */
package com.pelbefen.century.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView

import com.pelbefen.century.R
import com.pelbefen.century.image.ImageUtil

class BannerImageView : AppCompatImageView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    fun setLayoutParam(resId: Int, resUrl: String = ""): BannerImageView {
        val layoutParams = ViewGroup.LayoutParams(-1, -1)
        layoutParams.width = -1
        layoutParams.height = this.context.resources.getDimension(R.dimen.dp_130).toInt()
        this.layoutParams = layoutParams

        // An empty resUrl, which is the default, uses resId as the background. Any other value is
        // loaded through ImageUtil, with ic_default_video as the fallback image.
        if (resUrl == "") {
            setBackgroundResource(resId)
        } else {
            ImageUtil.setImage(this.context, null, null, this, resUrl, 0.03125F, R.drawable.ic_default_video)
        }
        return this
    }
}
