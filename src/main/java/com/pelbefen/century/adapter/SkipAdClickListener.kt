/*
 * Ends a row's ad early by hiding the ad container, cancelling the holder's countdown so its
 * onFinish never runs, and recording 1 in adTimeStateMap at the list index. It then resumes
 * playback; unlike the countdown's own finish, it ignores the click_pop preference.
 */
package com.pelbefen.century.adapter

import android.view.View
import android.widget.FrameLayout
import com.pelbefen.century.R
import com.pelbefen.century.adapter.PlayerListAdapter.PlayerHolder
import com.tencent.liteav.demo.play.SuperPlayerView

internal class SkipAdClickListener constructor(
    private val holder: PlayerHolder, private val adapter: PlayerListAdapter, private val view: View
) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (holder.itemView.findViewById<FrameLayout>(R.id.ad_container) != null) {
            holder.itemView.findViewById<FrameLayout>(R.id.ad_container).visibility = View.GONE
        } else {
            // Used when the item view has no ad_container; the map is keyed by list index, adapter
            // position minus one.
            val adContainer:FrameLayout? = adapter.adContainerViewMap[holder.adapterPosition - 1]
            if (adContainer != null) {
                adContainer.visibility = View.GONE
            }
        }

        if (holder.countDownTimer != null) {
            holder.countDownTimer?.cancel()
        }

        adapter.adTimeStateMap[holder.adapterPosition - 1] = 1

        if (holder.itemView.findViewById<SuperPlayerView>(R.id.playView) != null) {
            holder.itemView.findViewById<SuperPlayerView>(R.id.playView).onResume()
        }else{
            val superPlayerViewResume: SuperPlayerView? = adapter.playbackMap[holder.adapterPosition - 1]
            if (superPlayerViewResume != null) {
                superPlayerViewResume.onResume()
            }
        }
    }
}
