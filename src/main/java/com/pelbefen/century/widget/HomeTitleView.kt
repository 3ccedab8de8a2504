/*
 * Wraps R.layout.layout_home_sub_title as a section title row. The row has a title, a more button
 * and an update tip, plus an optional label icon, light bar and stress markers. The layout is
 * inflated while the instance initializes, so each setter works right after construction. Every
 * setter looks up its child by id on each call.
 */
package com.pelbefen.century.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.pelbefen.century.R

class HomeTitleView : RelativeLayout {
    var mView = LayoutInflater.from(context).inflate(R.layout.layout_home_sub_title, this)

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    /**
     * sp goes through the TextView textSize property, which reads it as scaled pixels.
     */
    fun setTitle(name: String, color: Int = resources.getColor(R.color.black_03), sp: Float = 14F) {
        findViewById<TextView>(R.id.title_name).text = name
        findViewById<TextView>(R.id.title_name).setTextColor(color)
        findViewById<TextView>(R.id.title_name).textSize = sp
    }

    /**
     * type is a Typeface style constant such as Typeface.BOLD; typeface picks the family (default
     * when null) and isBold adds bold to type.
     */
    fun setTitleTextStyle(type: Int = Typeface.NORMAL, typeface: Typeface? = null, isBold: Boolean = false) {
        // Type ITALIC with isBold true gives ITALIC or BOLD, which is BOLD_ITALIC.
        findViewById<TextView>(R.id.title_name).setTypeface(Typeface.create(typeface, if (isBold) type or Typeface.BOLD else type))
    }

    /**
     * visible is a View visibility constant such as View.VISIBLE or View.GONE. The same holds for
     * the other Int visibility setters.
     */
    fun setStressImageVisible(visible: Int) {
        findViewById<ImageView>(R.id.icon_stress).visibility = visible
    }

    fun setMore(btnText: String) {
        findViewById<TextView>(R.id.btn_text_more).text = btnText
    }

    val moreView: View
        get() = findViewById<TextView>(R.id.btn_text_more)

    fun setRecommendLightVisible(visible: Int) {
        findViewById<TextView>(R.id.iv_stress).visibility = visible
    }

    fun setLabelLightVisible(isShow: Boolean) {
        if (isShow) {
            findViewById<View>(R.id.light_bar).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.light_bar).visibility = View.GONE
        }
    }

    fun setBarLabelHide() {
        findViewById<View>(R.id.light_bar).visibility = View.GONE
    }

    fun setTipView(visible: Int) {
        findViewById<TextView>(R.id.update_tip).visibility = visible
    }

    fun setUpdateTipText(text: String) {
        findViewById<TextView>(R.id.update_tip).text = text
    }

    /**
     * Shows the icon, hides the light bar and places the title to the right of the icon. The
     * title's layout params must be RelativeLayout params, or the cast throws. Reassigning them
     * makes the new rule take effect.
     */
    fun configLabel(resId: Int) {
        findViewById<ImageView>(R.id.icon_label).apply {
            visibility = View.VISIBLE
        }
        findViewById<View>(R.id.light_bar).apply {
            visibility = View.GONE
        }
        findViewById<TextView>(R.id.title_name).let {
            val params = it.layoutParams as LayoutParams
            params.addRule(RIGHT_OF, R.id.icon_label)
            it.layoutParams = params
        }
        findViewById<ImageView>(R.id.icon_label).let {
            it.setImageResource(resId)
        }
    }
}
