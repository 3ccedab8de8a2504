/*
 * Binds one lesson row of an expandable course list: title, duration in minutes, a status on the
 * lock view and a click action, all chosen from the item's playPower. Clicking a row with
 * playPower 2 or 3 opens the video detail screen only when the register_state preference is 1;
 * otherwise it stores access_point 2 and opens phone binding. Any other playPower posts a
 * BuyCourseParam on the event bus instead. Rows are reused, so every branch of bind sets both the
 * lock text and its compound drawables.
 */
package com.pelbefen.century.adapter.viewholder

import android.view.View
import android.widget.TextView

import com.pelbefen.century.R
import com.pelbefen.century.activity.AccountActivity
import com.pelbefen.century.activity.VideoPlayDetailActivity
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.model.BuyCourseParam
import com.pelbefen.century.model.CourseChildInfo
import com.pelbefen.century.utils.EventBusUtil
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder

class CourseChildHolder(itemView: View): ChildViewHolder(itemView) {

    fun bind(group : ExpandableGroup<CourseChildInfo>,position : Int){

            // Indexing throws if position is outside items; a null item leaves the row exactly as
            // its previous bind left it.
            group.items[position]?.let { courseInfo->
                itemView.findViewById<TextView>(R.id.child_title).text = courseInfo.name.toString()
                itemView.findViewById<TextView>(R.id.duration_time).text = "${courseInfo.duration}分钟"

                    // Drawables are cleared because a reused row may still show the lock icon from
                    // a locked lesson.
                    if (courseInfo.playPower == 3) {
                        itemView.findViewById<TextView>(R.id.lock).setCompoundDrawables(null, null, null, null)
                        // Progress 0 shows the tap prompt in F86442; progress 45 shows the studied
                        // text with 45% in green.
                        if (courseInfo.progress == 0) { //学习进度为0
                            itemView.findViewById<TextView>(R.id.lock).text = "戳此学习"
                            itemView.findViewById<TextView>(R.id.lock).setTextColor(itemView.context.resources.getColor(R.color.F86442))
                        } else {
                            itemView.findViewById<TextView>(R.id.lock).text = "已学${(courseInfo.progress)}%"
                            itemView.findViewById<TextView>(R.id.lock).setTextColor(itemView.context.resources.getColor(R.color.text_green))
                        }
                    } else if (courseInfo.playPower == 2) { //可试看
                        itemView.findViewById<TextView>(R.id.lock).setTextColor(itemView.context.resources.getColor(R.color.F86442))
                        // Only isRight 0 gets the trial label; any other value shows the tap
                        // prompt in the same colour.
                        if (courseInfo.isRight == 0) {
                            itemView.findViewById<TextView>(R.id.lock).text = "可试看"
                        } else {
                            itemView.findViewById<TextView>(R.id.lock).text = "戳此学习"
                        }
                        itemView.findViewById<TextView>(R.id.lock).setCompoundDrawables(null, null, null, null)
                    } else {
                        itemView.findViewById<TextView>(R.id.lock).text = ""
                        // setCompoundDrawables draws with the drawable's own bounds, so they are
                        // set first, dp_11 wide by dp_14 tall.
                        val drawable = itemView.context.resources.getDrawable(R.drawable.ic_state_lock)
                        drawable.setBounds(
                            0,
                            0,
                            itemView.context.resources.getDimension(R.dimen.dp_11).toInt(),
                            itemView.context.resources.getDimension(R.dimen.dp_14).toInt()
                        )
                        itemView.findViewById<TextView>(R.id.lock).setCompoundDrawables(drawable, null, null, null)
                    }


                    // The listener is replaced on each bind, so it always acts on this bind's
                    // courseInfo.
                    itemView.setOnClickListener {
                        if (courseInfo.playPower == 2 || courseInfo.playPower == 3) {
                            if (hasRegisterPhone()) {
                                VideoPlayDetailActivity.open(itemView.context, courseInfo.resourceId.toString(),courseInfo.id)
                            } else {
                                AndroidKit.setPreference("access_point",2)
                                AccountActivity.openToType(itemView.context, "account_bind_phone")
                            }
                        } else {
                            // Clicks on lessons without playPower 2 or 3 only post an event;
                            // handling is left to subscribers.
                            EventBusUtil.post(BuyCourseParam())
                        }
                    }
            }


    }


    /**
     * 获取手机号绑定登录注册标识
     * @return true=已注册绑定手机号，false=未注册绑定手机号
     */
    fun hasRegisterPhone(): Boolean{
        // A missing preference reads as 0, so only a stored 1 counts as registered.
        return AndroidKit.getIntPreference("register_state", 0) == 1
    }
}
