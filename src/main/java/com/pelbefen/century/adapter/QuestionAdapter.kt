/*
 * Builds a two-level RecyclerView adapter over expandable groups: each group shows as a header row
 * inflated from item_group_question, and its items show as child rows from item_child_question.
 * Both bind methods cast the group to TitleInfo and pass it, plus the child index for children, to
 * the matching holder.
 */
package com.pelbefen.century.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import com.pelbefen.century.R
import com.pelbefen.century.adapter.viewholder.ContentViewHolder
import com.pelbefen.century.adapter.viewholder.TitleViewHolder
import com.pelbefen.century.model.ContentInfo
import com.pelbefen.century.model.TitleInfo
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter
import com.thoughtbot.expandablerecyclerview.listeners.OnGroupClickListener
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup

class QuestionAdapter(groups: List<ExpandableGroup<ContentInfo>>) : ExpandableRecyclerViewAdapter<TitleViewHolder, ContentViewHolder>(groups) {
    override fun onCreateGroupViewHolder(parent: ViewGroup?, viewType: Int): TitleViewHolder {
        val inflater = LayoutInflater.from(parent?.context)
        // Passing parent with attachToRoot false gives the row the parent's layout params while
        // leaving the attaching to RecyclerView.
        val groupView = inflater.inflate(R.layout.item_group_question, parent, false)
        return TitleViewHolder(groupView).apply {
            setOnGroupClickListener(object : OnGroupClickListener {
                override fun onGroupClick(flatPos: Int): Boolean {
                    return false
                }
            })
        }
    }

    override fun onCreateChildViewHolder(parent: ViewGroup?, viewType: Int): ContentViewHolder {
        val inflater = LayoutInflater.from(parent?.context)
        val childView = inflater.inflate(R.layout.item_child_question, parent, false)
        return ContentViewHolder(childView)
    }

    override fun onBindChildViewHolder(holder: ContentViewHolder?, flatPosition: Int, group: ExpandableGroup<*>?, childIndex: Int) {
        // The cast requires every group to be a TitleInfo; any other group, or null, throws here.
        val titleInfo = group as TitleInfo
        // childIndex counts within this group, not across the flat list position.
        holder?.bind(titleInfo, childIndex)
    }

    override fun onBindGroupViewHolder(holder: TitleViewHolder?, flatPosition: Int, group: ExpandableGroup<*>?) {
        val titleInfo = group as TitleInfo
        holder?.bind(titleInfo)
    }

}
