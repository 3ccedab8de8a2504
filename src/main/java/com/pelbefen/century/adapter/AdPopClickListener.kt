/*
 * On click, passes advertisePop the list entry at the adapter position minus one (position 3 reads
 * index 2), or null without a list.
 */
package com.pelbefen.century.adapter

import android.view.View
import com.pelbefen.century.adapter.PlayerListAdapter.PlayerHolder

internal class AdPopClickListener constructor(
    private val holder: PlayerHolder,
    private val adapter: PlayerListAdapter,
    private val view: View
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val playerInfo = if (adapter.playerList !=null) adapter.playerList!![holder.adapterPosition - 1] else null

        adapter.advertisePop(playerInfo)
    }
}
