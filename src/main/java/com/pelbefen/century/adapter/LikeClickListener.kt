/*
 * Forwards a like tap to the adapter's playActionListener with the row's list entry, the
 * player_like image's selected state at tap time, and the list index.
 */
package com.pelbefen.century.adapter

import android.view.View
import android.widget.ImageView
import com.pelbefen.century.R
import com.pelbefen.century.adapter.PlayerListAdapter.PlayerHolder

/***
 * 点赞点击事件
 */
internal class LikeClickListener constructor(
    private val holder: PlayerHolder,
    private val adapter: PlayerListAdapter,
    private val view: View
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Only positions above 0 go on, so the index (adapter position minus one) is never
        // negative; position 1 gives index 0.
        if (holder.adapterPosition > 0) {
            val playerInfo = if (adapter.playerList != null) adapter.playerList!![holder.adapterPosition - 1] else null

            if (adapter.playActionListener != null) {
                val isSelected: Boolean = holder.itemView.findViewById<ImageView>(R.id.player_like).isSelected

                adapter.playActionListener?.actionLike(playerInfo, isSelected, holder.adapterPosition - 1)
            }
        }
    }
}
