/*
 * Shows a row of selectable text labels and reports the chosen one, together with filterType, to a
 * FilterLabelListener. initPosition holds the single selected index. A tap or updateLabel moves
 * it, and notifyDataSetChanged rebinds all rows so only the matching one shows as selected.
 * isEnable gates taps and the labels' enabled state. For filterType 1 only, updateLabel selects a
 * label from code and then disables the list.
 */
package com.pelbefen.century.adapter

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelbefen.century.R
import com.pelbefen.century.utils.DeviceUtil

class FilterLabelAdapter(
    val context: Context,
    val filterType: Int = -1,
    var initPosition: Int = 0
) :
    RecyclerView.Adapter<FilterLabelAdapter.LabelHolder>() {

    var labelLists = arrayListOf<String>()
    /**
     * Once updateLabel sets this false, nothing in this class sets it back, so later taps are
     * ignored.
     */
    var isEnable = true
    var filterLabelListener: FilterLabelListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LabelHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_label_view, parent, false)
        val holder = LabelHolder(view)
        view.setOnClickListener {
            // Skipping NO_POSITION avoids indexing the list with -1 when a tap lands while the
            // holder is detached or its position is pending.
            if (isEnable && holder.adapterPosition != RecyclerView.NO_POSITION) {
                initPosition = holder.adapterPosition
                filterLabelListener?.selectedLabel(filterType, labelLists[holder.adapterPosition])
                // Example: with initPosition 0, tapping row 2 sets initPosition to 2 and reports
                // labelLists[2]. The full rebind then clears row 0 and selects row 2.
                notifyDataSetChanged()
            }
        }
        return holder
    }

    override fun getItemCount(): Int {
        if (labelLists.size > 0) {
            return labelLists.size
        }
        return 0
    }

    override fun onBindViewHolder(holder: LabelHolder, position: Int) {
        holder.bind(position)
    }

    fun swapData(data: ArrayList<String>) {
        // Unlike the other adapters' swapData, this replaces the labels, clearing the old ones
        // first.
        if (labelLists.size > 0) labelLists.clear()
        labelLists.addAll(data)
        notifyDataSetChanged()
    }

    fun updateLabel(coursePosition: Int) {
        if (filterType == 1) {
            initPosition = coursePosition
            isEnable = false
            // coursePosition must be a valid index into labelLists. The listener is called even
            // though taps are now disabled.
            filterLabelListener?.selectedLabel(filterType, labelLists[coursePosition])
            notifyDataSetChanged()
        }
    }

    inner class LabelHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(position: Int) {
            // filterType 0 restyles the label as left-aligned 14sp text with custom padding and no
            // background, reapplied on every bind.
            if (filterType == 0) {
                itemView.findViewById<TextView>(R.id.tv_label).setPadding(DeviceUtil.dp2px(29f), DeviceUtil.dp2px(12f), 0, DeviceUtil.dp2px(12f))
                itemView.findViewById<TextView>(R.id.tv_label).setTextSize(14f)
                itemView.findViewById<TextView>(R.id.tv_label).background = null
                itemView.findViewById<TextView>(R.id.tv_label).gravity = Gravity.LEFT
                itemView.findViewById<TextView>(R.id.tv_label).setBackgroundDrawable(null)
            }
            itemView.findViewById<TextView>(R.id.tv_label).text = labelLists[position]
            itemView.findViewById<TextView>(R.id.tv_label).isEnabled = isEnable
            itemView.findViewById<TextView>(R.id.tv_label).isSelected = initPosition == position
        }
    }

    interface FilterLabelListener {
        fun selectedLabel(filterType: Int, text: String)
    }
}
