/*
 * On click, takes the playerList entry at the holder's adapter position minus one, or null when
 * the list is null, and passes it to advertisePop.
 */
package com.pelbefen.century.adapter

import android.view.View
import com.pelbefen.century.adapter.PlayerListAdapter.PlayerHolder

internal class AdPopAltClickListener constructor(
    private val holder: PlayerHolder,
    private val adapter: PlayerListAdapter,
    private val view: View
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val playerInfo = if (adapter.playerList !=null) adapter.playerList!![holder.adapterPosition - 1] else null

        adapter.advertisePop(playerInfo)
    }
}
