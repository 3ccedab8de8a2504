/*
 * Click listener that dismisses the clicked dialog, whichever button was pressed.
 */
package com.pelbefen.century.webview.manager

import android.content.DialogInterface

object DialogDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}
