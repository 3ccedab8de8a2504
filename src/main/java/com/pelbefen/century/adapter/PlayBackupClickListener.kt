/*
 * On tap, stops the holder's timer, hides the play_state_outer label, and asks the adapter to play
 * the row's playView with its playback view at list index adapter position minus one.
 */
package com.pelbefen.century.adapter

import android.view.View
import android.widget.TextView
import com.pelbefen.century.R
import com.pelbefen.century.adapter.PlayerListAdapter.PlayerHolder

internal class PlayBackupClickListener constructor(
    private val holder: PlayerHolder, private val adapter: PlayerListAdapter, private val view: View
) : View.OnClickListener {
    override fun onClick(v: View?) {
        holder.shutTimer()

        holder.itemView.findViewById<TextView>(R.id.play_state_outer).visibility = View.GONE

        adapter.playVideo(
            holder.itemView.findViewById(R.id.playView),
            holder.itemView.findViewById(R.id.playback),
            holder.adapterPosition - 1
        )
    }
}
