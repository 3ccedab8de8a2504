/*
 * Click listener that dismisses the MaterialDialog it was built with, whatever view was clicked.
 */
package com.pelbefen.century.activity

import android.view.View

import com.afollestad.materialdialogs.MaterialDialog

class DoubleSpeedDismissListener internal constructor(private val dialog: MaterialDialog) : View.OnClickListener {

    override fun onClick(view: View?) {
        dialog.dismiss()

    }
}
