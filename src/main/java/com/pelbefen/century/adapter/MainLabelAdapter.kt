/*
 * Shows selectable labels and highlights the row whose id equals initLabelId. A tap stores that
 * row's id in initLabelId, passes the id and name to labelListener, and redraws every row so the
 * highlight moves. updateInitLabelId moves the highlight from outside in the same way without
 * calling the listener. swapData replaces the whole list.
 */
package com.pelbefen.century.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelbefen.century.R
import com.pelbefen.century.model.LabelInfo

/**
 * initLabelId need not match any label; when it matches none, no row is highlighted.
 */
class MainLabelAdapter(val context: Context, var initLabelId: Int) :
    RecyclerView.Adapter<MainLabelAdapter.MainLabelHolder>() {
    private var labelInfos = ArrayList<LabelInfo>()
    var labelListener: OnLabelSelectedListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MainLabelHolder {
        val itemView = LayoutInflater.from(context)
            .inflate(R.layout.item_main_label_view, parent, false)
        val mainLabelHolder = MainLabelHolder(itemView)
        mainLabelHolder.itemView.setOnClickListener {
            if (mainLabelHolder.adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
            // initLabelId is updated before the listener runs, so the listener sees the new
            // selection; tapping the already selected label still calls the listener and
            // refreshes.
            initLabelId = labelInfos[mainLabelHolder.adapterPosition].id
            labelListener?.labelSelected(
                labelInfos[mainLabelHolder.adapterPosition].id,
                labelInfos[mainLabelHolder.adapterPosition].name
            )
            notifyDataSetChanged()
        }
        return mainLabelHolder
    }

    override fun getItemCount(): Int {
        return if (labelInfos.size > 0) labelInfos.size else 0
    }

    override fun onBindViewHolder(holder: MainLabelHolder, position: Int) {
        holder.bind(position)
    }

    /**
     * Unlike LiveListAdapter.swapData, this replaces the contents instead of appending.
     */
    fun swapData(data: ArrayList<LabelInfo>) {
        if (labelInfos.size > 0) {
            labelInfos.clear()
        }
        labelInfos.addAll(data)
        notifyDataSetChanged()
    }

    fun updateInitLabelId(labelId: Int) {
        this.initLabelId = labelId
        notifyDataSetChanged()
    }

    inner class MainLabelHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(position: Int) {
            itemView.findViewById<TextView>(R.id.tv_label).text = labelInfos[position].name
            // isSelected is set on every bind, so recycled rows drop a stale highlight; if ids
            // repeat, every row with the matching id is highlighted.
            itemView.findViewById<TextView>(R.id.tv_label).isSelected =
                initLabelId == labelInfos[position].id
        }
    }

    /**
     * The host receives the id and name of each tapped label through this interface.
     */
    interface OnLabelSelectedListener {
        fun labelSelected(labelId: Int, labelName: String)
    }
}
