/*
 * Detects the soft keyboard opening or closing by measuring how much of the activity's content
 * view lies below the visible window frame. Registering hooks a global layout listener on the
 * content view. After each layout it recomputes that height and reports it only when it changes.
 * The returned listener is the one unregisterSoftInputChangedListener needs to remove it again.
 */
package com.pelbefen.century.utils

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import androidx.fragment.app.FragmentActivity

object KeyBoardUtil {
    /**
     * The last hidden height seen by any registered listener.
     */
    var sContentViewInvisibleHeightPre: Int = 0

    fun registerSoftInputChangedListener(activity: FragmentActivity?, listener: OnSoftInputChangedListener?): ViewTreeObserver.OnGlobalLayoutListener {
        val contentView = activity?.findViewById<View>(android.R.id.content)
        // The height at registration seeds the comparison, so a layout reports nothing until the
        // height moves away from it; a null activity throws here.
        sContentViewInvisibleHeightPre = getContentViewInvisibleHeight(activity!!)
        var contentViewInvisibleHeightPre = sContentViewInvisibleHeightPre
        val onGlobalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            if (listener != null) {
                val height = getContentViewInvisibleHeight(activity!!)
                if (contentViewInvisibleHeightPre != height) {
                    listener.onSoftInputChanged(height)
                    // Each registered listener keeps its own previous height in this captured
                    // variable, while sContentViewInvisibleHeightPre is shared and overwritten by
                    // whichever listener changed last.
                    contentViewInvisibleHeightPre = height
                    sContentViewInvisibleHeightPre = height
                }
            }
        }
        contentView?.viewTreeObserver?.addOnGlobalLayoutListener(onGlobalLayoutListener)
        return onGlobalLayoutListener
    }

    fun unregisterSoftInputChangedListener(activity: Activity, listener: ViewTreeObserver.OnGlobalLayoutListener) {
        val contentView = activity.findViewById<View>(android.R.id.content)
        contentView.viewTreeObserver.removeOnGlobalLayoutListener(listener)
    }

    fun getContentViewInvisibleHeight(activity: Activity): Int {
        val contentView = activity.findViewById<View>(android.R.id.content)
        val outRect = Rect()
        contentView.getWindowVisibleDisplayFrame(outRect)
        // Example: a content view ending at 1920 px with the visible frame ending at 1100 px gives
        // 820; when both end at the same place it gives 0.
        return contentView.bottom - outRect.bottom
    }
}
