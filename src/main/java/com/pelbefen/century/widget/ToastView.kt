/*
 * Inflates a toast layout into this LinearLayout and forwards icon, text, colour and size settings
 * to the inner icon and text views, while show toggles the whole view between VISIBLE and GONE.
 */
package com.pelbefen.century.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.pelbefen.century.R

class ToastView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    private val view: View
    private val mContent: TextView
    private val mIcon: ImageView

    init {
        // With attachToRoot true, inflate returns this ToastView itself, so the later lookups
        // search its freshly attached children.
        view = LayoutInflater.from(context).inflate(R.layout.toast_view, this, true)

        mContent = view.findViewById(R.id.toast_content)
        mIcon = view.findViewById(R.id.tip_image)
    }

    fun setIconResource(resId: Int) {
        mIcon.setImageResource(resId)
    }

    fun setIconDrawable(drawable: Drawable) {
        mIcon.setImageDrawable(drawable)
    }

    fun setContentText(s: String) {
        mContent.text = s
    }

    fun setContentTextColor(color: Int) {
        mContent.setTextColor(color)
    }

    /**
     * The size is read as dp rather than sp, so the user's font-scale setting does not change it.
     */
    fun setContentTextSize(size: Float) {
        mContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size)
    }

    fun show(isShow: Boolean) {
        // GONE rather than INVISIBLE, so a hidden toast also gives up its layout space.
        visibility = if (isShow) View.VISIBLE else View.GONE
    }
}
