/*
 * Starts the fragment's countdown once the marquee first reports how long one roll takes.
 */
package com.pelbefen.century.fragment

import com.easefun.polyv.commonui.widget.PolyvMarqueeTextView

class RollDurationListener(val view: PolyvMarqueeTextView, val marquee: MarqueeRunnable) :
    PolyvMarqueeTextView.OnGetRollDurationListener {
    /**
     * Three rolls plus the first-scroll delay: a roll of 4000 gives 12000 + scrollFirstDelay.
     */
    override fun onFirstGetRollDuration(rollDuration: Int) {
        //动画完全播完需要的时间
        marquee.fragment.startCountDown((rollDuration * 3).toLong() + view.scrollFirstDelay)
    }
}
