/*
 * Shows course groups and their child videos as an expandable list, inflating a header layout for
 * each group and a child layout for each video. Every child bind also gets the id of the video now
 * playing, so a child row can match it against its own item. updateCurrentPlay stores a new id and
 * rebinds all rows.
 */
package com.pelbefen.century.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import com.pelbefen.century.R
import com.pelbefen.century.adapter.viewholder.VideoCacheListChildHolder
import com.pelbefen.century.adapter.viewholder.VideoDetailListTitleHolder
import com.pelbefen.century.model.CourseChildInfo
import com.pelbefen.century.model.CourseTitleInfo
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup

class VideoCacheListAdapter(groups: List<ExpandableGroup<CourseChildInfo>>) :
        ExpandableRecyclerViewAdapter<VideoDetailListTitleHolder, VideoCacheListChildHolder>(groups) {

    /**
     * Starts at 0 until updateCurrentPlay is called.
     */
    var playId = 0

    override fun onCreateChildViewHolder(parent: ViewGroup?, viewType: Int): VideoCacheListChildHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.item_child_video_detail,
                parent, false)
        return VideoCacheListChildHolder(view)
    }

    override fun onBindChildViewHolder(holder: VideoCacheListChildHolder?, flatPosition: Int,
                                       group: ExpandableGroup<*>?, childIndex: Int) {

        // Throws if the group is null or is not a CourseTitleInfo, so every group passed in must
        // be one.
        val target = group as CourseTitleInfo
        holder?.bind(target, childIndex, playId)
    }

    override fun onCreateGroupViewHolder(parent: ViewGroup?, viewType: Int): VideoDetailListTitleHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.item_group_video_detail,
                parent, false)
        val holder = VideoDetailListTitleHolder(view)
        holder.setOnGroupClickListener(null)
        return holder
    }

    override fun onBindGroupViewHolder(holder: VideoDetailListTitleHolder?, flatPosition: Int,
                                       group: ExpandableGroup<*>?) {
        val target = group as CourseTitleInfo
        holder?.bind(target)
    }

    /**
     * A full refresh is needed because any visible child, not just one, may change when the
     * playing id changes.
     */
    fun updateCurrentPlay(pId: Int) {
        this.playId = pId
        notifyDataSetChanged()
    }
}
