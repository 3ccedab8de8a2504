/*
 * Backs an expandable course list whose groups are CourseTitleInfo titles and whose children are
 * course entries, with a per-group boolean array of play flags shared with every child holder.
 * Children are bound with their group, their index and the current playId. updateCurrentPlay and
 * updateExamed change flags or child data in place, then redraw the whole list with
 * notifyDataSetChanged.
 */
package com.pelbefen.century.adapter

import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.ViewGroup
import com.pelbefen.century.R
import com.pelbefen.century.adapter.viewholder.VideoDetailListChildHolder
import com.pelbefen.century.adapter.viewholder.VideoDetailListTitleHolder
import com.pelbefen.century.model.CourseChildInfo
import com.pelbefen.century.model.CourseTitleInfo
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup

class DetailListAdapter(groups: List<ExpandableGroup<CourseChildInfo>>) :
    ExpandableRecyclerViewAdapter<VideoDetailListTitleHolder, VideoDetailListChildHolder>(groups) {

    private var cChildPos = -1
    /**
     * Id last passed to updateCurrentPlay, forwarded to every child bind; it is 0 before any call.
     */
    var playId = 0
    // 传入子项holder进行播放状态的绑定显示
    var playState = ArrayMap<String, BooleanArray>()

    /**
     * Allocates one all-false array per group, sized to its child count and keyed by title; groups
     * sharing a title share one entry, and the last such group's size wins.
     */
    init {
        groups.forEach {
            playState[it.title] = BooleanArray(it.itemCount)
        }
    }

    override fun onCreateGroupViewHolder(
        parent: ViewGroup?,
        viewType: Int
    ): VideoDetailListTitleHolder {
        val titleView = LayoutInflater.from(parent?.context)
            .inflate(R.layout.item_group_video_detail, parent, false)
        return VideoDetailListTitleHolder(titleView).apply {
            setOnGroupClickListener(null)
        }
    }

    override fun onCreateChildViewHolder(
        parent: ViewGroup?,
        viewType: Int
    ): VideoDetailListChildHolder {
        val childView =
            LayoutInflater.from(parent?.context).inflate(R.layout.item_child_video_detail, parent, false)
        // Every child holder gets the same map instance, so flags changed in updateCurrentPlay
        // show at its next bind.
        return VideoDetailListChildHolder(childView,playState)
    }

    override fun onBindChildViewHolder(
        holder: VideoDetailListChildHolder?,
        flatPosition: Int,
        group: ExpandableGroup<*>?,
        childIndex: Int
    ) {
        val titleItem = (group as CourseTitleInfo)
        holder?.apply {
            bind(titleItem, childIndex, playId = playId)
        }
    }

    override fun onBindGroupViewHolder(
        holder: VideoDetailListTitleHolder?,
        flatPosition: Int,
        group: ExpandableGroup<*>?
    ) {
        println("TAG   DetailList onBindGroup -->> flatPosition -- $flatPosition  ")
        val titleItem = group as CourseTitleInfo
        holder?.bind(titleItem)
    }

    /**
     * In every group, each child whose id differs from pId has the flag at its own index cleared,
     * while a child matching pId flips the flag at currentChildPos instead. Example: two calls
     * with the same pId and position set that flag true, then false. Safe calls skip titles
     * missing from playState.
     */
    fun updateCurrentPlay(pId: Int, currentChildPos: Int) {
        groups.forEach {
            val children = it.items as List<CourseChildInfo>
            var chPos = 0
            children.forEach {child ->
                if (child.id == pId) {
                    if (playState[it.title]?.get(currentChildPos) == true) {
                        playState[it.title]?.set(currentChildPos, false)
                    } else {
                        playState[it.title]?.set(currentChildPos, true)
                    }
                } else {
                    playState[it.title]?.set(chPos, false)
                }
                chPos++
            }
        }
        playId = pId
        cChildPos = currentChildPos
        notifyDataSetChanged()
    }

    fun updateExamed(paperId:Int, examed: Int){
        // Only the first child per group with a matching paperId is updated; the break ends that
        // group's scan, not the outer loop.
        groups.forEach {
            for (item in it.items) {
                val info = item as CourseChildInfo
                if (info.paperId == paperId){
                    info.examed = examed
                    break
                }
            }
        }
        notifyDataSetChanged()
    }
}
