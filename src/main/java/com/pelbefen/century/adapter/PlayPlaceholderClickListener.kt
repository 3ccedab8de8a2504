/*
 * On tap, shuts the holder's timer and hides play_state_outer, then has the adapter play playView,
 * passing the placeholder view and list index adapter position minus one.
 */
package com.pelbefen.century.adapter

import android.view.View
import android.widget.TextView
import com.pelbefen.century.R
import com.pelbefen.century.adapter.PlayerListAdapter.PlayerHolder

internal class PlayPlaceholderClickListener constructor(
    private val holder: PlayerHolder, private val adapter: PlayerListAdapter, private val view: View
) : View.OnClickListener {
    override fun onClick(v: View?) {
        holder.shutTimer()

        holder.itemView.findViewById<TextView>(R.id.play_state_outer).visibility = View.GONE

        adapter.playVideo(
            holder.itemView.findViewById(R.id.playView),
            holder.itemView.findViewById(R.id.placeholder),
            holder.adapterPosition - 1
        )
    }
}
