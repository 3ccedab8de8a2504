/*
 * A FrameLayout that inflates the marketing layout into itself and exposes its price, buy count,
 * coupon price and countdown timer children for subclasses or code in the same class to fill in.
 */
package com.pelbefen.century.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.pelbefen.century.R

class ActiveView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0

) : FrameLayout(context, attrs, defStyleAttr) {
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_marketing_active_view, this, true)
    }

    /**
     * Each child is looked up lazily on first access, after init has already inflated the layout.
     */
    protected val mPriceView: TextView by lazy { findViewById(R.id.price) }
    protected val mBuyCountView: TextView by lazy { findViewById(R.id.buy_count) }
    protected val mCouponPriceView: TextView by lazy { findViewById(R.id.coupon_price) }
    protected val mDownTimerView: SecondDownTimerView by lazy { findViewById(R.id.down_timer_view) }


}
