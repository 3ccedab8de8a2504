/*
 * Shows the name of one child item of an expandable group in the row's content text view.
 */
package com.pelbefen.century.adapter.viewholder

import android.view.View
import android.widget.TextView
import com.pelbefen.century.R
import com.pelbefen.century.model.ContentInfo
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder

class ContentViewHolder(itemView: View) : ChildViewHolder(itemView) {
    fun bind(group: ExpandableGroup<ContentInfo>, position: Int) {
        val items = group.items
        // Position indexes this group's own item list and must be within its range.
        val contentInfo = items[position]
        itemView.findViewById<TextView>(R.id.content).text = contentInfo?.name
    }
}
