/*
 * Click listener that takes no action when a view is clicked.
 */
package com.pelbefen.century.activity

import android.view.View

class VideoPlayMaterialClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}
