/*
 * Binds one lesson row in a cached video list: title, duration in minutes, and a divider shown on
 * every row but the last. Each bind puts the row in download mode by showing play_pause with the
 * download icon and hiding the other row controls.
 */
package com.pelbefen.century.adapter.viewholder

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.pelbefen.century.R
import com.pelbefen.century.model.CourseChildInfo
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder

class VideoCacheListChildHolder(itemView: View) : ChildViewHolder(itemView){

    fun bind(group : ExpandableGroup<CourseChildInfo>, position : Int, playId : Int){
        val courseInfos = group.items

        courseInfos[position]?.let {courseInfo->
            itemView.findViewById<View>(R.id.line_o).visibility = if(courseInfos.size-1 == position )View.GONE else View.VISIBLE
            itemView.findViewById<TextView>(R.id.child_title).text = courseInfo.name.toString()
            itemView.findViewById<TextView>(R.id.duration_time).text = "${courseInfo.duration}分钟"

            // Visibilities are set on every bind because reused rows may have been shown with
            // other controls.
            itemView.findViewById<ImageView>(R.id.play_pause).setImageDrawable(itemView.context.resources.getDrawable(R.drawable.icon_cache_download))
            itemView.findViewById<ImageView>(R.id.play_pause).visibility = View.VISIBLE
            itemView.findViewById<ImageView>(R.id.edit_exercise).visibility = View.GONE
            itemView.findViewById<ImageView>(R.id.lock).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.see_mark).visibility = View.GONE
            itemView.findViewById<FrameLayout>(R.id.paper_fl).visibility = View.GONE



            itemView.findViewById<ImageView>(R.id.play_pause).setOnClickListener {

            }
        }
    }

}
