/*
 * Starts the dialog's countdown when the marquee reports its first roll duration, allowing three
 * rolls plus the first scroll delay; a duration of 4000 with a delay of 1000 gives 13000.
 */
package com.pelbefen.century.dialog

import com.easefun.polyv.commonui.widget.PolyvMarqueeTextView

internal class MarqueeRollDurationListener(
    private val view: PolyvMarqueeTextView,
    private val outer: MarqueeRunnable
) : PolyvMarqueeTextView.OnGetRollDurationListener {
    override fun onFirstGetRollDuration(duration: Int) {
        outer.dialog.startCountDown((duration * 3).toLong() + view.scrollFirstDelay)//3次循环
    }
}
