/*
 * Shows PageInfo items as rows in a RecyclerView and opens LiveDetailActivity with the tapped
 * item's id. Callers fill the shared courseLists through swapData and empty it through clearData
 * or clearDataNoUpdate. Both row binding and the click handler read that same list. Each bind sets
 * a corner mark from rightsType, requests the cover image and shows the day part of startTime.
 * When both startTime and endTime are present, it also picks a state badge by comparing them with
 * the current clock.
 */
package com.pelbefen.century.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelbefen.century.R
import com.pelbefen.century.activity.LiveDetailActivity
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.model.PageInfo
import com.pelbefen.century.utils.AntiShakeUtil
import com.pelbefen.century.utils.TimeUtil
import com.pelbefen.century.widget.HYImageView
import java.util.Date

/**
 * With isWrapper true the click handler subtracts one from the adapter position before indexing
 * courseLists, so adapter position 3 reads index 2; binding uses the position unchanged.
 */
class LiveListAdapter(
    val context: Context,
    val isWrapper: Boolean = false
) : RecyclerView.Adapter<LiveListAdapter.CourseHolder>() {
    /**
     * This list is public and mutable, and it is the single source for item count, binding and
     * clicks, so any direct change must be followed by a notify call.
     */
    val courseLists = ArrayList<PageInfo>()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CourseHolder {
        val itemView = LayoutInflater.from(context)
            .inflate(R.layout.item_live_view, parent, false)
        val courseHolder = CourseHolder(itemView)
        // The listener is attached once per holder at creation, not on each bind, so it reads
        // adapterPosition at click time instead of capturing a position that would go stale after
        // recycling.
        courseHolder.itemView.setOnClickListener(View.OnClickListener {
            // When AntiShakeUtil.isInvalidClick reports true for this view, the tap is dropped
            // before any lookup.
            if (AntiShakeUtil.isInvalidClick(courseHolder.itemView)) {
                return@OnClickListener
            }
            val position = courseHolder.adapterPosition
            // adapterPosition is RecyclerView.NO_POSITION (-1) while the holder has no current
            // position, such as during removal, and such taps are ignored.
            if (position < 0) {
                return@OnClickListener
            }
            val posi = if (isWrapper) position - 1 else position
            val pageInfo = courseLists[posi]
            pageInfo?.let {
                LiveDetailActivity.openLiveDetail(context, it.id)
            }
        })
        return courseHolder
    }

    override fun getItemCount(): Int {
        return if (courseLists.size > 0) courseLists.size else 0
    }

    override fun onBindViewHolder(holder: CourseHolder, position: Int) {
        holder.bind(position)
    }

    /**
     * This appends rather than replaces, so two calls with 10 items each leave 20 rows; to replace
     * the contents, call clearDataNoUpdate first so only this one full refresh is issued.
     */
    fun swapData(data: ArrayList<PageInfo>) {
        courseLists.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * The notify is skipped when the list is already empty, which avoids a needless full rebind.
     */
    fun clearData() {
        if (courseLists.size > 0) {
            courseLists.clear()
            notifyDataSetChanged()
        }
    }

    /**
     * This clears without notifying, so RecyclerView still holds the old count until a notify call
     * such as the one in swapData follows, and that call must come before the next layout.
     */
    fun clearDataNoUpdate() {
        if (courseLists.size > 0) {
            courseLists.clear()
        }
    }

    /**
     * An inner class, so bind reads courseLists and context straight from the adapter.
     */
    inner class CourseHolder constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        fun bind(position: Int) {
            val pageInfo = courseLists[position]
            pageInfo?.let {
                val drawable: Drawable?
                val markText: String
                // Types 1 and 2 share one background and differ only in text, while 3 uses another
                // background; any other value sets empty text and a null background so a recycled
                // row drops its earlier mark.
                when (pageInfo.rightsType) {
                    1 -> {
                        drawable = context.resources.getDrawable(R.drawable.shape_corner_mark_vip)
                        markText = "限时免费"
                    }
                    2 -> {
                        drawable = context.resources.getDrawable(R.drawable.shape_corner_mark_vip)
                        markText = "VIP专享"
                    }
                    3 -> {
                        drawable = context.resources.getDrawable(R.drawable.shape_corner_mark_two)
                        markText = "精品付费"
                    }
                    else -> {
                        drawable = null
                        markText = ""
                    }
                }
                itemView.findViewById<TextView>(R.id.live_corner_mark_one).text = markText
                itemView.findViewById<TextView>(R.id.live_corner_mark_one)
                    .setBackgroundDrawable(drawable)
                // cover and coverImg both target live_boss_logo, and when both are non-empty both
                // loads are requested in that order, with coverImg second.
                if (!TextUtils.isEmpty(pageInfo.cover)) {
                    ImageUtil.setSpecialImage(
                        context,
                        null,
                        null,
                        itemView.findViewById<HYImageView>(R.id.live_boss_logo),
                        ImageUtil.handleUrl(pageInfo.cover, ImageUtil.ImageType.BIG),
                        0.03125f,
                        R.drawable.ic_default_video
                    )
                }
                if (!TextUtils.isEmpty(pageInfo.coverImg)) {
                    ImageUtil.setSpecialImage(
                        context,
                        null,
                        null,
                        itemView.findViewById<HYImageView>(R.id.live_boss_logo),
                        ImageUtil.handleUrl(pageInfo.coverImg, ImageUtil.ImageType.BIG),
                        0.03125f,
                        R.drawable.ic_default_video
                    )
                }
                itemView.findViewById<TextView>(R.id.live_boss_course_name).text = pageInfo.name
                val startTime = pageInfo.startTime
                if (!TextUtils.isEmpty(startTime)) {
                    // Only the text before the first space is shown, so "<day> <clock>" displays
                    // "<day>" and a value with no space displays whole.
                    val timeInfo = startTime.split(" ").toTypedArray()
                    itemView.findViewById<TextView>(R.id.live_date).text = "直播时间：${timeInfo[0]}"
                }
                // The state badge is filled only when both startTime and endTime are non-empty,
                // and is cleared first so a recycled row does not keep the previous item's state.
                // Times from TimeUtil.date2long are compared with the current clock in
                // milliseconds.
                itemView.findViewById<LinearLayout>(R.id.live_state_ll).setBackgroundDrawable(null)
                itemView.findViewById<TextView>(R.id.live_state).text = ""
                itemView.findViewById<ImageView>(R.id.live_state_icon).visibility = View.GONE
                if (!TextUtils.isEmpty(pageInfo.startTime)) {
                    var liveDrawable: Drawable? = null
                    val startDate = TimeUtil.date2long(pageInfo.startTime)
                    if (!TextUtils.isEmpty(pageInfo.endTime)) {
                        val endDate = TimeUtil.date2long(pageInfo.endTime)
                        val currentDate = Date()
                        var stateInfo: String?
                        var stateDrawable: Drawable?
                        when {
                            currentDate.time < startDate -> {
                                // Before the start, enrolled == 0 picks the sign-up label and any
                                // other value picks the not-started label.
                                stateInfo = if (pageInfo.enrolled == 0) {
                                    "立即报名"
                                } else {
                                    "未开播"
                                }
                                itemView.findViewById<TextView>(R.id.live_state)
                                    .setTextColor(Color.parseColor("#FF3A3A"))
                                stateDrawable =
                                    context.resources.getDrawable(R.drawable.shape_bg_live_state)
                            }
                            startDate <= currentDate.time && endDate > currentDate.time -> {
                                stateInfo = "直播中"
                                // liveDrawable is assigned only in this branch, and its being
                                // non-null is what makes the block below show the animated live
                                // icon.
                                liveDrawable = context.resources.getDrawable(R.drawable.ic_live_end)
                                itemView.findViewById<TextView>(R.id.live_state)
                                    .setTextColor(Color.parseColor("#FF3A3A"))
                                stateDrawable =
                                    context.resources.getDrawable(R.drawable.shape_bg_live_state)
                            }
                            else -> {
                                // An ended item shows the replay label with its own colour and
                                // background only when playPacked is 1; any other value shows the
                                // ended label.
                                if (pageInfo.playPacked == 1) {
                                    stateInfo = "进入回看"
                                    itemView.findViewById<TextView>(R.id.live_state)
                                        .setTextColor(Color.parseColor("#3CB770"))
                                    stateDrawable =
                                        context.resources.getDrawable(R.drawable.shape_bg_live_green_state)
                                } else {
                                    stateInfo = "已结束"
                                    itemView.findViewById<TextView>(R.id.live_state)
                                        .setTextColor(Color.parseColor("#979797"))
                                    stateDrawable =
                                        context.resources.getDrawable(R.drawable.shape_bg_live_state)
                                }
                            }
                        }
                        itemView.findViewById<LinearLayout>(R.id.live_state_ll)
                            .setBackgroundDrawable(stateDrawable)
                        itemView.findViewById<TextView>(R.id.live_state).text = stateInfo
                        if (liveDrawable != null) {
                            itemView.findViewById<ImageView>(R.id.live_state_icon).visibility =
                                View.VISIBLE
                            ImageUtil.setNormalGifImage(
                                context,
                                null,
                                null,
                                itemView.findViewById<ImageView>(R.id.live_state_icon),
                                R.drawable.living,
                                -1
                            )
                        } else {
                            // This hides the icon for every state except in-progress, matching the
                            // reset done before the branches.
                            itemView.findViewById<ImageView>(R.id.live_state_icon).visibility =
                                View.GONE
                        }
                    }
                }
            }
        }
    }
}
