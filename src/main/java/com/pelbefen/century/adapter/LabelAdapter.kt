/*
 * Renders label strings as text rows in a RecyclerView. Data comes either from the secondary
 * constructor, which adopts the passed list as the backing list, or from swapData, which copies
 * items into the current list and triggers a full rebind. The isPopular flag can only be set
 * through the primary constructor; it restyles each row with fixed padding, 14sp text and no
 * background.
 */
package com.pelbefen.century.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelbefen.century.R
import com.pelbefen.century.utils.DeviceUtil

class LabelAdapter(val context: Context,val isPopular:Boolean = false) : RecyclerView.Adapter<LabelAdapter.LabelHolder>() {
    var labelLists = ArrayList<String>()

    /**
     * Keeps a reference to the caller's list and leaves isPopular false. A later swapData clears
     * and refills that same list object, and the caller sees the change.
     */
    constructor(context: Context,list:ArrayList<String>):this(context){
        labelLists = list
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LabelHolder {
        val holder = LabelHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_label_view, parent, false)
        )
        holder.itemView.setOnClickListener {
            val pos = holder.adapterPosition

        }
        return holder
    }

    override fun getItemCount(): Int {
        return if (labelLists.size>0){
            labelLists.size
        }else{
            0
        }
    }

    override fun onBindViewHolder(holder: LabelHolder, position: Int) {
        holder.bind(position)
    }

    /**
     * The incoming items are copied, so the caller may reuse data afterwards.
     */
    fun swapData(data: ArrayList<String>) {
        if (labelLists.size>0){
            labelLists.clear()
        }
        labelLists.addAll(data)
        notifyDataSetChanged()
    }


    inner class LabelHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(position:Int){
            if (isPopular){
                // Padding is 32dp left, 13dp top and bottom, and 0 right, converted to pixels by
                // DeviceUtil.dp2px.
                itemView.findViewById<TextView>(R.id.tv_label).setPadding(
                    DeviceUtil.dp2px(32f), DeviceUtil.dp2px(13f), 0, DeviceUtil.dp2px(13f))
                itemView.findViewById<TextView>(R.id.tv_label).textSize = 14f
                itemView.findViewById<TextView>(R.id.tv_label).background = null
                itemView.findViewById<TextView>(R.id.tv_label).setBackgroundDrawable(null)
            }
            itemView.findViewById<TextView>(R.id.tv_label).text = labelLists[position]
        }
    }
}
