/*
 * Shows the notice bar with a new message and restarts the marquee scroll, registering a listener
 * that later starts the fragment's countdown.
 */
package com.pelbefen.century.fragment

import android.view.View
import android.view.ViewGroup

import com.easefun.polyv.commonui.widget.PolyvMarqueeTextView

class MarqueeRunnable(val fragment: LiveDiscussionFragment, val msg: CharSequence) : Runnable {
    override fun run() {
        fragment.tvGongGao?.let {
            val parent = it.getParent() as ViewGroup
            parent.visibility = View.VISIBLE
            // Any running scroll is stopped before a new one starts for this text.
            it.text = msg
            //监听获取公告动画执行时间
            it.setOnGetRollDurationListener(RollDurationListener(it, this))
            //停止滚动
            it.stopScroll()
            //开始滚动
            it.startScroll()

        }

    }
}
