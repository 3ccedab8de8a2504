/*
 * RelativeLayout that inflates layout_bubble_textview into itself and keeps the inflated root in
 * mRootView.
 */
package com.pelbefen.century.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout

import com.pelbefen.century.R

class BubbleTextView : RelativeLayout {
    var mRootView: View? = null

    constructor(context: Context) : super(context) {
        mRootView = LayoutInflater.from(context).inflate(R.layout.layout_bubble_textview, this)
    }
}
