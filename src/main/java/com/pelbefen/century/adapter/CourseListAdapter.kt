/*
 * Feeds course groups into an expandable list, showing each group as a title row and its entries
 * as course rows. The library calls the create methods to inflate the group and child layouts. It
 * calls the bind methods with the group that owns each flat position. Both bind methods cast that
 * group to CourseTitleInfo, so every group passed in must be one.
 */
package com.pelbefen.century.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pelbefen.century.R
import com.pelbefen.century.adapter.viewholder.CourseChildHolder
import com.pelbefen.century.adapter.viewholder.CourseTitleHolder
import com.pelbefen.century.model.CourseChildInfo
import com.pelbefen.century.model.CourseTitleInfo
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter
import com.thoughtbot.expandablerecyclerview.listeners.OnGroupClickListener
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup

class CourseListAdapter(groups: List<ExpandableGroup<CourseChildInfo>>) :
    ExpandableRecyclerViewAdapter<CourseTitleHolder, CourseChildHolder>(groups) {

    override fun onCreateGroupViewHolder(parent: ViewGroup?, viewType: Int): CourseTitleHolder {
        val view = LayoutInflater.from(parent?.context)
            .inflate(R.layout.item_group_course, parent, false)
        return CourseTitleHolder(view).apply {
            // The group click listener returns false for every click and does nothing else.
            setOnGroupClickListener(OnGroupClickListener {
                return@OnGroupClickListener false
            })
        }
    }

    override fun onCreateChildViewHolder(parent: ViewGroup?, viewType: Int): CourseChildHolder {
        val view = LayoutInflater.from(parent?.context)
            .inflate(R.layout.item_child_course, parent, false)
        return CourseChildHolder(view)
    }

    override fun onBindChildViewHolder(
        holder: CourseChildHolder?,
        flatPosition: Int,
        group: ExpandableGroup<*>?,
        childIndex: Int
    ) {
        // The cast throws if group is null or of another type. The child holder gets the whole
        // group plus childIndex and picks its own entry.
        val titleInfo = group as CourseTitleInfo
        holder?.bind(titleInfo,childIndex)
    }

    override fun onBindGroupViewHolder(
        holder: CourseTitleHolder?,
        flatPosition: Int,
        group: ExpandableGroup<*>?
    ) {
        val titleInfo = group as CourseTitleInfo
        holder?.bind(titleInfo)
    }
}
