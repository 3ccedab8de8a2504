/*
 * Shows label strings with single selection: a tap stores the tapped position, posts a PassEvent
 * with that index and its label through EventBusUtil, and rebinds every row so only the stored
 * position renders as selected.
 */
package com.pelbefen.century.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelbefen.century.R
import com.pelbefen.century.model.PassEvent
import com.pelbefen.century.utils.EventBusUtil

class DutyAdapter(val context: Context, var initPosition: Int = -1,
var labelLists: List<String>? = null) :RecyclerView.Adapter<DutyAdapter.DutyHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DutyHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_duty_view, parent, false)
        return DutyHolder(view).apply {
            // The listener is set once per holder, and adapterPosition is read at tap time, so a
            // recycled holder reports its current row.
            itemView.setOnClickListener {
                initPosition = adapterPosition
                EventBusUtil.post(PassEvent(initPosition,labelLists?.get(initPosition)))
                notifyDataSetChanged()
            }
        }
    }

    override fun getItemCount(): Int {
        // A null list gives zero rows.
        return labelLists?.size?:0
    }

    override fun onBindViewHolder(holder: DutyHolder, position: Int) {
        holder.bind(position)
    }

    inner class DutyHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        fun bind(position: Int){
            val label = labelLists?.get(position)
            itemView.findViewById<TextView>(R.id.tv_duty).text = label?:""
            // With the default initPosition of -1 no row is selected; a null label shows as empty
            // text.
            itemView.findViewById<TextView>(R.id.tv_duty).isSelected = initPosition == position
        }
    }
}
