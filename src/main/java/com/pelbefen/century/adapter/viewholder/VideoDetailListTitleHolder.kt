/*
 * Binds a course section header by setting only its title text. expand and collapse are overridden
 * with empty bodies, so this holder does nothing of its own when a section toggles.
 */
package com.pelbefen.century.adapter.viewholder

import android.view.View
import android.widget.TextView

import com.pelbefen.century.R
import com.pelbefen.century.model.CourseChildInfo
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder

/**
 * 课程详情列表的标题
 */
class VideoDetailListTitleHolder(itemView: View) : GroupViewHolder(itemView) {
    override fun expand() {

    }

    override fun collapse() {

    }

    public fun bind(group: ExpandableGroup<CourseChildInfo>) {
        itemView.findViewById<TextView>(R.id.group_title).text = group.title
    }

}
