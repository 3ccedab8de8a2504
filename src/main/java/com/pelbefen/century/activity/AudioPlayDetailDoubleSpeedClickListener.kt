/*
 * Dismisses the dialog it was given, whichever view was clicked.
 */
package com.pelbefen.century.activity

import android.view.View

import com.afollestad.materialdialogs.MaterialDialog

internal class AudioPlayDetailDoubleSpeedClickListener(private val dialog:MaterialDialog) : View.OnClickListener {

    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
