/*
 * Counts down an ad shown on a list row, writing the remaining whole seconds into the row's
 * ad_time text on each tick. When time runs out it hides the ad container, resumes the row's
 * SuperPlayerView unless the click_pop preference is set, and marks the position in adTimeStateMap
 * with 1. Each view is first looked up in the holder's item view and, if it is not there, in the
 * adapter map keyed by position.
 */
package com.pelbefen.century.adapter

import android.os.CountDownTimer
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.pelbefen.century.R
import com.pelbefen.century.adapter.PlayerListAdapter.PlayerHolder
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.model.PageInfo
import com.tencent.liteav.demo.play.SuperPlayerView

class AdCountDownTimer constructor(
    private val holder : PlayerHolder,
    private val position : Int,
    private val pageInfo: PageInfo,
    millisInFuture: Long,
    countDownInterval: Long
) : CountDownTimer(millisInFuture, countDownInterval) {

    //处理倒计时
    override fun onTick(millisUntilFinished: Long) {
        val timeString = holder.adapter.context.resources.getString(R.string.ad_count_down_time)
        if (holder.itemView.findViewById<TextView>(R.id.ad_time) != null) {
            // Integer division truncates, so 4999 ms left shows as 4 seconds; the
            // ad_count_down_time string must accept one integer argument.
            holder.itemView.findViewById<TextView>(R.id.ad_time).text = String.format(timeString , millisUntilFinished/1000)
        } else {
            val timerView: FrameLayout? = holder.adapter.adContainerViewMap[position]
            if (timerView != null) {
                val textView: TextView? = timerView.findViewById(R.id.ad_time)
                if (textView != null) {
                    textView.text = String.format(timeString , millisUntilFinished/1000)
                }
            }
        }
    }

    //倒计时结束，隐藏广告并恢复播放
    override fun onFinish() {
        if (holder.itemView.findViewById<FrameLayout>(R.id.ad_container) != null) {
            holder.itemView.findViewById<FrameLayout>(R.id.ad_container).visibility = View.GONE
        } else {
            val timerView:FrameLayout? = holder.adapter.adContainerViewMap[position]
            if (timerView != null) {
                timerView.visibility = View.GONE
            }
        }

        // When click_pop is true the player is left paused, so the ad's end does not restart the
        // video.
        val clickPop = AndroidKit.getBoolPreference("click_pop", false)

        if (holder.itemView.findViewById<SuperPlayerView>(R.id.playView) != null) {
            if (!clickPop) {
                holder.itemView.findViewById<SuperPlayerView>(R.id.playView).onResume()
            }
        }else{
            val superPlayerViewResume: SuperPlayerView? = holder.adapter.playbackMap[position]
            if (!clickPop) {
                if (superPlayerViewResume != null) {
                    superPlayerViewResume.onResume()
                }
            }
        }

        // A value of 1 records that this position's ad is over; SkipAdClickListener writes the
        // same value when the ad is skipped.
        holder.adapter.adTimeStateMap[position] = 1
        cancel()
    }
}
