/*
 * Groups course child entries under one title for an expandable RecyclerView list.
 */
package com.pelbefen.century.model

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup

class CourseTitleInfo(title: String, items: List<CourseChildInfo>) :
    ExpandableGroup<CourseChildInfo>(title, items)
