@file:JvmName("WindowInsetHelperKt")

package com.pelbefen.century.helper

import android.os.Build
import android.view.View
import android.view.WindowInsets
import androidx.core.view.updatePadding

/**
 * 给View设置WindowInctes回调
 */
fun View.doOnApplyWindowInsets(f: (View, WindowInsets, InitialPadding) -> Unit) {
    // Create a snapshot of the view's padding state
    val initialPadding = recordInitialPaddingForView(this)
    // Set an actual OnApplyWindowInsetsListener which proxies to the given
    // lambda, also passing in the original padding state
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
        // Padding is captured once at call time, so every dispatch adds insets to the original
        // padding instead of piling up. Below API 20 no listener is set and f never runs.
        this.setOnApplyWindowInsetsListener { v, insets ->
            f(v, insets, initialPadding)
            // Always return the insets, so that children can also use them
            insets
        }
    }

    // request some insets
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        // The guard allows API 19, but the request itself only fires on API 20 and above.
        requestApplyInsetsWhenAttached()
    }
}

/**
 * Captures the current padding of the view.
 */
private fun recordInitialPaddingForView(view: View) = InitialPadding(
        view.paddingLeft, view.paddingTop, view.paddingRight, view.paddingBottom)

/**
 * Call [View.requestApplyInsets] in a safe away. On API 20+ it will invoke the method directly.
 * If the view is not currently attached to a window, the request will be postponed until the
 * view is next attached.
 */
fun View.requestApplyInsetsWhenAttached() {
    // A request made while detached would have no effect, so it is put off until the next attach.
    if (isAttachedToWindow) {
        // We're already attached, just request as normal
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            requestApplyInsets()
        }
    } else {
        // We're not attached to the hierarchy, add a listener to
        // request when we are
        addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                // The listener removes itself on the first attach, so the request fires once and
                // not on every reattach.
                v.removeOnAttachStateChangeListener(this)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                    v.requestApplyInsets()
                }
            }

            override fun onViewDetachedFromWindow(v: View) = Unit
        })
    }
}

/**
 * Convenience method for consuming Window Insets which are passing through
 * a view. This variant applies the top inset as top padding.
 */
fun doOnApplyWindowInsets(view: View) {
    // Top padding is the inset plus the original top. For example, a 24px inset and 8px padding
    // give 32px.
    view.doOnApplyWindowInsets { view, insets, initialPadding ->
        view.updatePadding(
                top = insets.systemWindowInsetTop + initialPadding.top
        )
    }
}

/**
 * Convenience method for consuming Window Insets which are passing through
 * a view. This variant applies the top inset as top padding when [applyTopInset]
 * is true and sets the top padding to 0 otherwise.
 */
fun doOnApplyWindowInsets(view: View, applyTopInset: Boolean) {
    // When the flag is false, top padding becomes 0 and the original top padding is dropped. Only
    // top padding is ever changed.
    view.doOnApplyWindowInsets { view, insets, initialPadding ->
        view.updatePadding(
                top = if (applyTopInset) insets.systemWindowInsetTop + initialPadding.top else 0
        )
    }
}

/**
 * Receiver form of [doOnApplyWindowInsets] (view): the top inset becomes extra top padding.
 */
@JvmName("doOnApplyWindowInsetsOnView")
fun View.doOnApplyWindowInsets() = doOnApplyWindowInsets(this)

/**
 * Receiver form of [doOnApplyWindowInsets] (view, applyTopInset).
 */
@JvmName("doOnApplyWindowInsetsOnView")
fun View.doOnApplyWindowInsets(applyTopInset: Boolean) = doOnApplyWindowInsets(this, applyTopInset)

/**
 * Like [doOnApplyWindowInsets], and returns the status bar height known now (0 before the view
 * has received insets).
 */
fun View.applyTopInsetAndGetStatusBarHeight(): Int {
    doOnApplyWindowInsets(this)
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) rootWindowInsets?.systemWindowInsetTop ?: 0 else 0
}
