/*
 * Glide calls this target once per image string for a MaterialShareDialog. Each loaded bitmap goes
 * into the dialog's imageMap and is passed to addBitmap, and a NotifyAsyncComplete event is posted
 * once the set looks complete. A failed load shows a toast, closes the progress indicator and
 * dismisses the dialog.
 */
package com.pelbefen.century.dialog

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.model.NotifyAsyncComplete
import com.pelbefen.century.utils.EventBusUtil

internal class CircleShareImageTarget internal constructor(val image: String, val dialog: MaterialShareDialog) : SimpleTarget<Bitmap>() {

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        dialog.imageMap.put(image, resource)
        dialog.addBitmap(image,resource)

        // The set is complete when the map count equals the images count (the third of three
        // loads, for example), or when the counts differ but isSameSize() reports true.
        if (dialog.imageMap.size == dialog.images?.size || dialog.imageMap.size !=
                        dialog.images?.size && dialog.isSameSize()) {
            EventBusUtil.post(NotifyAsyncComplete())
        }
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        super.onLoadFailed(errorDrawable)
        ToastEx.show("图片加载失败，请重新再试")
        dialog.closeProgress()
        dialog.dismiss()
    }

}
