/*
 * Fills a group header row by writing the expandable group's title into its name text view; the
 * group's items themselves are not read here.
 */
package com.pelbefen.century.adapter.viewholder

import android.view.View
import android.widget.TextView
import com.pelbefen.century.R
import com.pelbefen.century.model.ContentInfo
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder

class TitleViewHolder(itemView: View) : GroupViewHolder(itemView) {
    fun bind(group: ExpandableGroup<ContentInfo>) {
        itemView.findViewById<TextView>(R.id.name).text = group.title
    }
}
