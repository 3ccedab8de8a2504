/*
 * Lists playback speed labels, highlights the selected one, and on a tap turns the label into a
 * float speed for clickSpeedListener. The tap handler sets selectedPosition, calls the listener
 * and redraws, so bind colours the new row.
 */
package com.pelbefen.century.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.pelbefen.century.R

import kotlinx.android.synthetic.main.item_speed_view.view.*

import java.util.ArrayList

/**
 * The default selectedPosition of 1 highlights the second label at start.
 */
class DoubleSpeedAdapter(
    val context: Context,
    var speedList: ArrayList<String>,
    var selectedPosition: Int = 1
) : RecyclerView.Adapter<DoubleSpeedAdapter.SpeedHolder>() {


    var clickSpeedListener: OnClickSpeedListener? = null


    inner class SpeedHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(position: Int) {

            // Only the row at selectedPosition gets the ff4318 colour; all others get grey_4a.
            if (selectedPosition == position) {
                itemView.speed_text.setTextColor(context.resources.getColor(R.color.ff4318))
            } else {
                itemView.speed_text.setTextColor(context.resources.getColor(R.color.grey_4a))
            }
            itemView.speed_text.text = speedList[position]
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SpeedHolder {
        val holder = LayoutInflater.from(context).inflate(R.layout.item_speed_view, parent, false)
            .run { SpeedHolder(this) }

        holder.itemView.setOnClickListener {
            // Taps on a holder with no current adapter position, such as during removal, are
            // ignored.
            if (holder.adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
            val clickSpeed = speedList[holder.adapterPosition]
            if (!TextUtils.isEmpty(clickSpeed)) {
                // The exact label "正常倍数" gives 1.0; for any other label "倍数" is removed and the
                // rest parsed, so "1.5倍数" gives 1.5. Text that is still not a number throws
                // NumberFormatException.
                val speed = if (clickSpeed == "正常倍数") 1.toFloat() else clickSpeed.replace("倍数", "").toFloat()
                // With no listener set, the tap changes neither the selection nor the highlight.
                if (clickSpeedListener != null) {
                    selectedPosition = holder.adapterPosition
                    clickSpeedListener?.clickSpeed(speed, selectedPosition)
                    notifyDataSetChanged()
                }
            }
        }

        return holder
    }

    override fun getItemCount(): Int {
        return speedList.size
    }

    override fun onBindViewHolder(holder: SpeedHolder, position: Int) {
        holder.bind(position)
    }


    interface OnClickSpeedListener {
        fun clickSpeed(speed: Float, selectedPosition: Int)
    }
}
