/*
 * Shows a course section header and turns its arrow when the section opens or closes. The
 * expandable list library calls expand and collapse on this holder, and each builds a 300 ms
 * rotation about the arrow's centre.
 */
package com.pelbefen.century.adapter.viewholder

import android.view.View
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView

import com.pelbefen.century.R
import com.pelbefen.century.model.CourseChildInfo
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder

class CourseTitleHolder(itemView: View): GroupViewHolder(itemView) {

    fun bind(courseInfo: ExpandableGroup<CourseChildInfo>){
        itemView.findViewById<TextView>(R.id.group_title).text = courseInfo.title
    }

    private fun animateExpand() {
        // 360 to 180 leaves the arrow at a half turn; fillAfter keeps that angle once the
        // animation ends.
        val rotate = RotateAnimation(360f, 180f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f)
        rotate.duration = 300
        rotate.fillAfter = true
        itemView.findViewById<ImageView>(R.id.arrow_iv).animation = rotate
    }

    private fun animateCollapse() {
        // Runs the opposite way, 180 back to 360, returning the arrow to its starting angle.
        val rotate = RotateAnimation(180f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f)
        rotate.duration = 300
        rotate.fillAfter = true
        itemView.findViewById<ImageView>(R.id.arrow_iv).animation = rotate
    }
    override fun expand() {
        animateExpand()
    }

    override fun collapse() {
        animateCollapse()
    }
}
