package com.pelbefen.century.utils

import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup

/**
 * Height animations for the drop-down windows: expand grows a view from 0 to its measured height,
 * collapse shrinks it to 0 and hides it.
 */
object AnimationUtil {

    private const val DURATION = 200L

    fun expand(view: View?) {
        if (view == null) return
        // The view is measured at full width of its parent (or unspecified) to find the target.
        val parentWidth = (view.parent as? View)?.width ?: 0
        val widthSpec = if (parentWidth > 0)
            View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY)
        else View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        val target = view.measuredHeight
        view.layoutParams.height = 0
        view.visibility = View.VISIBLE
        animateHeight(view, 0, target) {
            // Back to wrap_content so later content changes resize the view.
            view.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            view.requestLayout()
        }
    }

    fun collapse(view: View?) {
        if (view == null || view.visibility == View.GONE) return
        animateHeight(view, view.height, 0) {
            view.visibility = View.GONE
            view.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }

    private fun animateHeight(view: View, from: Int, to: Int, end: () -> Unit) {
        val animator = ValueAnimator.ofInt(from, to)
        animator.duration = DURATION
        animator.addUpdateListener {
            view.layoutParams.height = it.animatedValue as Int
            view.requestLayout()
            if (it.animatedFraction >= 1f) end()
        }
        animator.start()
    }
}
