/*
 * Shows a playlist of VAMediaInfo items in a RecyclerView, highlights the row at currentPos and
 * builds each row's description from the item's duration, column and progress. Row taps are
 * handled in onCreateViewHolder. A tap looks up the item by the holder's current adapter position,
 * may move currentPos and refresh every row, then hands the item to playListener. The owner can
 * also move the highlight through updateItemPosition, which redraws all rows as well.
 */
package com.pelbefen.century.adapter

import android.content.Context
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelbefen.century.R
import com.pelbefen.century.model.VAMediaInfo
import com.pelbefen.century.utils.AntiShakeUtil

import java.util.ArrayList

class PlaybackListAdapter(
    val context: Context,
    var vaMediaInfoLists: ArrayList<VAMediaInfo>? = null,
    var currentPos: Int
) : RecyclerView.Adapter<PlaybackListAdapter.PlaybackHolder>() {

    /**
     * Receives taps that should start playback. When it is null, taps still move the highlight but
     * nothing is played.
     */
    var playListener:OnPlayAudioListener ? = null

    inner class PlaybackHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(position: Int) {
            val vaMediaInfo = vaMediaInfoLists?.get(position)
            // Only the row equal to currentPos gets the highlight color. Every other row is set
            // back to grey, because a recycled holder may still carry the highlight.
            if(position == currentPos)
            {
                itemView.findViewById<TextView>(R.id.item_name).setTextColor(context.resources.getColor(R.color.F2270C))
            }else{
                itemView.findViewById<TextView>(R.id.item_name).setTextColor(context.resources.getColor(R.color.grey_4a))
            }
            vaMediaInfo?.let {
                itemView.findViewById<TextView>(R.id.item_name).text = it.subtitle
                val timeStr = DateUtils.formatElapsedTime(it.duration.toLong() / 1000)

                // For example, duration 5, columnFirId 2 and progress 40 build
                // "时长5:00|每周听书|已学40%". Any id outside 1 to 4 falls back to the last label.
                val desc = "时长" + it.duration.toString() + ":00|" + when (it.columnFirId) {
                    1 -> {
                        "每天必听"
                    }
                    2 -> {
                        "每周听书"
                    }
                    3 -> {
                        "案例研究"
                    }
                    4 -> {
                        "免费知识"
                    }
                    else -> {
                        "精品课程"
                    }
                } + "|已学" + it.progress + "%"
                itemView.findViewById<TextView>(R.id.item_desc).text = desc
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaybackHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_play_back_list, parent, false)
        val holder = PlaybackHolder(view)
        holder.itemView.setOnClickListener {
            // The position is read when the click happens, not when the holder is created, because
            // a recycled holder can be showing a different row by then.
            val pos = holder.adapterPosition
            val vaMediaInfo = vaMediaInfoLists?.get(pos)
            vaMediaInfo?.let {
                if (!AntiShakeUtil.isInvalidClick(holder.itemView)) {
                    // Tapping the row that is already highlighted does nothing, so the current
                    // item is not started again.
                    if(currentPos == pos)
                    {
                        return@setOnClickListener
                    }
                    // playPower 1 leaves the highlighted item unchanged
                    if (vaMediaInfo.playPower == 1) {
                        playListener?.playAudio(vaMediaInfo, pos)
                        return@setOnClickListener
                    } else {
                        currentPos = pos
                        // A full refresh is used because both the old and the new highlighted rows
                        // need their colors redrawn.
                        notifyDataSetChanged()
                    }
                    playListener?.playAudio(vaMediaInfo, pos)
                }
            }
        }
        return holder
    }

    override fun getItemCount(): Int = vaMediaInfoLists?.size ?: 0

    override fun onBindViewHolder(holder: PlaybackHolder, position: Int) {
        holder.bind(position)
    }

    /**
     * Lets the owner keep the highlight in step with playback changes made elsewhere. The position
     * is not range checked.
     */
    fun updateItemPosition(position: Int) {
        this.currentPos = position
        this.notifyDataSetChanged()
    }


    interface OnPlayAudioListener {
        fun playAudio(vaMediaInfo: VAMediaInfo?, position: Int)
    }


}
