/*
 * Checks the window's visible frame height on each global layout to detect the soft keyboard,
 * hiding the dialog's rightLayout when the keyboard appears and showing it when the keyboard goes.
 * The last height is kept in the dialog's rootViewVisibleHeight, where zero means nothing has been
 * measured yet.
 */
package com.pelbefen.century.dialog

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

class KeyboardLayoutListener(
    private val decorview: View?,
    private val dialog: LiveDiscussionDialog
) :
    ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        val r = Rect()
        decorview?.getWindowVisibleDisplayFrame(r)

        val rootViewNewHeight = r.height()
        if (dialog.rootViewVisibleHeight == 0) {
            dialog.rootViewVisibleHeight = rootViewNewHeight
            return
        }

        //而变化的视图高度相减一定是键盘的高度
        if (dialog.rootViewVisibleHeight == rootViewNewHeight) {
            return
        }
        // Only a change of more than 100 pixels counts: 1800 to 1100 hides rightLayout, 1100 to
        // 1800 shows it, and a 60-pixel change is ignored and the stored height is kept.
        if (dialog.rootViewVisibleHeight - rootViewNewHeight > 100) {
            //两个高度差值大于100为显示软键盘
            dialog.rootViewVisibleHeight = rootViewNewHeight
            if (dialog.rightLayout != null) {
                dialog.rightLayout?.visibility = View.GONE
            }
        } else if (rootViewNewHeight - dialog.rootViewVisibleHeight > 100) {
            //两个高度差值大于100为隐藏软键盘
            dialog.rootViewVisibleHeight = rootViewNewHeight
            if (dialog.rightLayout != null) {
                dialog.rightLayout?.visibility = View.VISIBLE
            }
        }
    }
}
