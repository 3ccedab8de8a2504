/*
 * Binds one lesson row of an expandable course list and wires its taps to bus events. bind reads
 * the row's CourseChildInfo by position and its play flag from the shared playStates map, keyed by
 * group title. It then sets the row's text, play look, which of the play, lock and mark views show
 * by playPower, and the exam bubble. Taps on the row, the play icon and the lock either post
 * events through EventBusUtil or go through playOrPause. playOrPause sends a registered user's
 * play request, sends an unregistered user to phone binding, or asks to buy the course.
 */
package com.pelbefen.century.adapter.viewholder

import android.os.Build
import android.util.ArrayMap
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.pelbefen.century.R
import com.pelbefen.century.activity.AccountActivity
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.model.BuyCourseParam
import com.pelbefen.century.model.CourseChildInfo
import com.pelbefen.century.model.EventID
import com.pelbefen.century.model.VideoEvent
import com.pelbefen.century.utils.AntiShakeUtil
import com.pelbefen.century.utils.EventBusUtil
import com.pelbefen.century.utils.ViewUtil
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder

/**
 * 课程详情列表的子章节
 */
class VideoDetailListChildHolder(itemView: View, var playStates: ArrayMap<String, BooleanArray>) : ChildViewHolder(itemView) {

    fun bind(group: ExpandableGroup<CourseChildInfo>, position: Int, playId: Int) {
        println("TAG   onBind -->> position -- ${position}  ")
        val items = group.items
        val itemInfo = items[position]
        // The array is indexed by child position, so it must be at least as long as the group's
        // items. A null entry gives every row of the group the not-playing look.
        val groupPlayStates = playStates[group.title]
        if (itemInfo != null) {
            // The separator is hidden only under the last child: with 4 items, position 3 gets
            // GONE.
            itemView.findViewById<View>(R.id.line_o).visibility = if (items.size - 1 == position) View.GONE else View.VISIBLE
            itemView.findViewById<TextView>(R.id.child_title).text = itemInfo.name.toString()
            itemView.findViewById<TextView>(R.id.duration_time).text = "${itemInfo.duration}分钟"
            // A true flag gives the highlighted color, the icon_play_2 drawable and a clickable
            // exercise icon. False or missing state gives black text, icon_pause_2 and a
            // non-clickable exercise icon.
            if (groupPlayStates != null && groupPlayStates[position]) {
                itemView.findViewById<TextView>(R.id.child_title).setTextColor(itemView.context.resources.getColor(R.color.FF2A00))
                itemView.findViewById<ImageView>(R.id.play_pause).setImageDrawable(itemView.context.resources.getDrawable(R.drawable.icon_play_2))
                itemView.findViewById<ImageView>(R.id.edit_exercise).isClickable = true
            } else {
                itemView.findViewById<TextView>(R.id.child_title).setTextColor(itemView.context.resources.getColor(R.color.black_03))
                itemView.findViewById<ImageView>(R.id.play_pause).setImageDrawable(itemView.context.resources.getDrawable(R.drawable.icon_pause_2))
                itemView.findViewById<ImageView>(R.id.edit_exercise).isClickable = false
            }
            // Branches are checked in order, so any playPower outside 2..3, such as 0 or 1, shows
            // only the lock. A value of 2 shows play plus the see_mark label, and 3 shows play
            // without it.
            when (itemInfo.playPower) {
                !in 2..3 -> {
                    itemView.findViewById<ImageView>(R.id.play_pause).visibility = View.GONE
                    itemView.findViewById<ImageView>(R.id.edit_exercise).visibility = View.GONE
                    itemView.findViewById<ImageView>(R.id.lock).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.see_mark).visibility = View.GONE
                    // This disables exercise clicks even when the play-state branch above enabled
                    // them.
                    itemView.findViewById<ImageView>(R.id.edit_exercise).isClickable = false
                }
                2 -> {
                    itemView.findViewById<ImageView>(R.id.play_pause).visibility = View.VISIBLE
                    itemView.findViewById<ImageView>(R.id.edit_exercise).visibility = View.GONE
                    itemView.findViewById<ImageView>(R.id.lock).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.see_mark).visibility = View.VISIBLE
                }
                3 -> {
                    itemView.findViewById<ImageView>(R.id.play_pause).visibility = View.VISIBLE
                    itemView.findViewById<ImageView>(R.id.edit_exercise).visibility = View.GONE
                    itemView.findViewById<ImageView>(R.id.lock).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.see_mark).visibility = View.GONE
                }
            }
            itemView.findViewById<FrameLayout>(R.id.paper_fl).visibility = View.VISIBLE
            itemView.findViewById<ImageView>(R.id.edit_exercise).visibility = View.VISIBLE
            // When examed is 0 and examQuestionCount is 0, the paper frame is hidden. A count of 5
            // shows "5" on the count shape. Any nonzero examed shows the complete icon with empty
            // text.
            if (itemInfo.examed == 0) {
                if (itemInfo.examQuestionCount == 0) {
                    itemView.findViewById<FrameLayout>(R.id.paper_fl).visibility = View.GONE
                } else {
                    val drawable = itemView.context.resources.getDrawable(R.drawable.shape_paper_count)
                    itemView.findViewById<TextView>(R.id.bubble).text = "${itemInfo.examQuestionCount}"
                    // The background property is used from Lollipop up, and the older
                    // setBackgroundDrawable below that.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        itemView.findViewById<TextView>(R.id.bubble).background = drawable
                    } else {
                        itemView.findViewById<TextView>(R.id.bubble).setBackgroundDrawable(drawable)
                    }
                }
            } else {
                val drawable = itemView.context.resources.getDrawable(R.drawable.icon_home_complete)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    itemView.findViewById<TextView>(R.id.bubble).background = drawable
                } else {
                    itemView.findViewById<TextView>(R.id.bubble).setBackgroundDrawable(drawable)
                }
                itemView.findViewById<TextView>(R.id.bubble).text = ""
            }


            // Listeners are set again on every bind, so a recycled row always acts on the itemInfo
            // it currently shows.
            itemView.findViewById<ImageView>(R.id.play_pause).setOnClickListener {
                playOrPause(itemInfo)
            }

            itemView.setOnClickListener {
                // A row tap with playPower 1 posts VideoEvent(3), as a lock tap does. Any other
                // value goes to playOrPause, which asks to buy for anything but 2 or 3.
                if (itemInfo.playPower == 1) {
                    EventBusUtil.post(VideoEvent(3))
                } else {
                    playOrPause(itemInfo)
                }
            }

            itemView.findViewById<ImageView>(R.id.edit_exercise).setOnClickListener {
                // Clicks that AntiShakeUtil reports as invalid are dropped. Otherwise the paper id
                // and exam flag go out in VideoEvent(2, ...).
                if (!AntiShakeUtil.isInvalidClick(itemView.findViewById<ImageView>(R.id.edit_exercise))) {
                    EventBusUtil.post(VideoEvent(2, itemInfo.paperId,
                            itemInfo.examed))
                }
            }

            itemView.findViewById<ImageView>(R.id.lock).setOnClickListener {
                if (!AntiShakeUtil.isInvalidClick(itemView.findViewById<ImageView>(R.id.lock))) {
                    EventBusUtil.post(VideoEvent(3))
                }
            }

        }
    }

    private fun playOrPause(itemInfo: CourseChildInfo) {
        val playPower = itemInfo.playPower
        // Only playPower 2 or 3 can play. The id is posted twice, first as VideoEvent(1, id) and
        // then as EventID(id).
        if (playPower == 2 || playPower == 3) {
            if (ViewUtil.hasRegister()) {
                EventBusUtil.post(VideoEvent(1, itemInfo.id))
                EventBusUtil.post(EventID(itemInfo.id))
            } else {
                // The access_point preference is written as 2 before AccountActivity opens in
                // phone-binding mode.
                AndroidKit.setPreference("access_point", 2)
                AccountActivity.openToType(itemView.context, "account_bind_phone")
            }
        } else {
            EventBusUtil.post(BuyCourseParam())
        }
    }

}
