/*
 * Forwards a reservation tap to playActionListener.actionReservation, but only when the adapter
 * position is above 0, the list entry exists, and adCanOpt returns 1 for that entry.
 */
package com.pelbefen.century.adapter

import android.view.View
import com.pelbefen.century.adapter.PlayerListAdapter.PlayerHolder

/***
 * 预约点击事件
 */
internal class ReservationClickListener constructor(
    private val holder: PlayerHolder,
    private val adapter: PlayerListAdapter,
    private val view: View
) : View.OnClickListener {

    override fun onClick(v: View) {
        if (holder.adapterPosition > 0) {
            val playerInfo = if (adapter.playerList != null) adapter.playerList!![holder.adapterPosition - 1] else null

            if (playerInfo != null) {
                // Any other adCanOpt result, such as 0 or 2, drops the tap with no feedback.
                val adKind: Int = adapter.adCanOpt(playerInfo)

                //可操作时才允许预约
                if (adKind == 1) {

                    if (adapter.playActionListener != null) {
                        adapter.playActionListener?.actionReservation(playerInfo)
                    }
                }
            }
        }
    }
}
