/*
 * Small helpers for building views in code: ui runs a setup block on a view, the lparams helpers
 * give a view new LinearLayout or RelativeLayout params and return it for chaining, and space
 * creates a plain View on the receiver's context.
 */
package com.pelbefen.century.exts

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

inline fun <T : View> ui(view: T, init: T.() -> Unit) {
    view.init()
}

/**
 * These are the same values as ViewGroup.LayoutParams.MATCH_PARENT (-1) and WRAP_CONTENT (-2).
 */
const val matchParent = (-1)
const val wrapContent = (-2)

inline fun <reified T : View> T.lparamsLL(
    width: Int = wrapContent,
    height: Int = wrapContent,
    init: ViewGroup.LayoutParams.() -> Unit = {}): T {
    val lparams = LinearLayout.LayoutParams(width, height)
    lparams.init()
    layoutParams = lparams
    return this
}


inline fun <reified T : View> T.lparamRL(
    width: Int = wrapContent,
    height: Int = wrapContent,
    init: RelativeLayout.LayoutParams.() -> Unit = {}): T {
    val lparams = RelativeLayout.LayoutParams(width, height)
    lparams.init()
    layoutParams = lparams
    return this
}

fun RelativeLayout.LayoutParams.alignParentBottom() {
    addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
}


inline fun View.space(init: View.() -> Unit = {}): View {
    val view = View(context)
    view.init()
    // When the receiver is not a ViewGroup, the new view is returned but is not attached anywhere.
    if (this is ViewGroup) {
        addView(view)
    }
    return view
}
