package com.pelbefen.century.image

import android.graphics.Bitmap
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.request.target.ImageViewTarget
import com.pelbefen.century.utils.DeviceUtil

/**
 * Sizes the ImageView to fit each loaded bitmap: half the screen width less the given horizontal
 * padding, height by orientation.
 */
class AspectRatioImageTarget(val target: ImageView, private val horPadding: Float) : ImageViewTarget<Bitmap?>(target) {
    override fun setResource(resource: Bitmap?) {
        view.setImageBitmap(resource)
        // A null bitmap clears the image but leaves the view's size and scale type unchanged.
        resource?.let { bitmap ->
            val w = bitmap.width
            val h = bitmap.height

            // Target width: half of the screen width minus the horizontal padding
            val newW = (DeviceUtil.getScreenWidth(target.context) - horPadding) / 2f
            // Landscape keeps the bitmap ratio (the 0.1 factors cancel): newW 300, 600x400 bitmap
            // gives height 200. Portrait or square uses a fixed 3:5 box.
            val newH = if (w > h) {
                (h * ((newW * 0.1).toFloat() / (w * 0.1).toFloat())).toInt()
            } else {
                (newW * 3f / 5f).toInt()
            }

            val lp: ViewGroup.LayoutParams = target.layoutParams

            lp.width = newW.toInt()
            lp.height = newH

            // FIT_XY cannot distort here because the box matches the bitmap ratio. The fixed 3:5
            // box needs CENTER_CROP.
            target.scaleType = if (w > h) ImageView.ScaleType.FIT_XY else ImageView.ScaleType.CENTER_CROP
            target.layoutParams = lp
        }
    }
}
