/*
 * Opens VideoPlayDetailActivity for a row's list entry when AntiShakeUtil accepts the tap on the
 * title view. Before starting it, the row's SuperPlayerView is paused if present and the
 * pop_detail preference is set to true. The intent carries the entry's id, zero chapter and run
 * ids, and need_float false.
 */
package com.pelbefen.century.adapter

import android.content.Intent
import android.widget.TextView
import com.pelbefen.century.R
import com.pelbefen.century.activity.VideoPlayDetailActivity
import com.pelbefen.century.adapter.PlayerListAdapter.PlayerHolder
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.utils.AntiShakeUtil
import com.tencent.liteav.demo.play.SuperPlayerView
import android.view.View

internal class OpenDetailClickListener constructor(
    private val holder: PlayerHolder,
    private val adapter: PlayerListAdapter,
    private val view: View
) : View.OnClickListener {
    override fun onClick(v: View) {
        if (!AntiShakeUtil.isInvalidClick(holder.itemView.findViewById<TextView>(R.id.player_title))) {
            // A null playerList yields null and the tap does nothing further; adapter position 1
            // reads index 0.
            val playerInfo = if (adapter.playerList != null) adapter.playerList!![holder.adapterPosition - 1] else null

            if (playerInfo != null) {
                //点击详情时暂停播放
                if (holder.itemView.findViewById<SuperPlayerView>(R.id.playView) != null) {
                    holder.itemView.findViewById<SuperPlayerView>(R.id.playView).onPause()
                }

                AndroidKit.setPreference("pop_detail",true)

                val intent = Intent(adapter.context, VideoPlayDetailActivity::class.java)
                // The id goes in as a String, so the receiver must read it as a string extra.
                intent.putExtra("mediaId", playerInfo.id.toString())
                intent.putExtra("childChapterId", 0)
                intent.putExtra("with_run_id", 0)
                intent.putExtra("need_float", false)
                adapter.context.startActivity(intent)
            }
        }
    }
}
