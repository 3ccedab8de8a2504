/*
 * Shows a list of PageInfo courses in a RecyclerView and opens a web page for the course a user
 * taps. The adapter owns courseLists; swapData appends to it and refreshes, and the inner
 * CourseHolder reads it both when binding and when handling clicks. Binding has two forms: when
 * tag is 1 it fills a live-broadcast panel, otherwise a course row. In a course row without a
 * start time, the price label is filled 300 ms later from stored member info, and boundCourse lets
 * that delayed work skip holders that were rebound meanwhile.
 */
package com.pelbefen.century.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.pelbefen.century.R
import com.pelbefen.century.activity.WebActivity
import com.pelbefen.century.constant.Urls
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.model.PageInfo
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.utils.AntiShakeUtil
import com.pelbefen.century.utils.ViewUtil
import com.pelbefen.century.widget.HYImageView

/**
 * 精品课
 */
class QualityCourseAdapter(val context: Context, val tag: Int = 0, val isLive: Boolean = false, val isWrapper:Boolean = false) : RecyclerView.Adapter<QualityCourseAdapter.CourseHolder>() {
    /**
     * Only mutated, never reassigned, so the holder's bind and the click handler always read the
     * same list the adapter counts.
     */
    val courseLists = ArrayList<PageInfo>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CourseHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_course_view, parent, false)
        val courseHolder = CourseHolder(view)

        // The listener is attached once per holder and looks up the position at click time, so a
        // recycled holder opens the row it currently shows.
        courseHolder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (AntiShakeUtil.isInvalidClick(courseHolder.itemView)) {
                    return
                }
                val adapterPosition = courseHolder.getAdapterPosition()
                // A holder that is no longer tied to a position reports a negative adapter
                // position, and indexing with it would throw.
                if (adapterPosition < 0) {
                    return
                }

                // With isWrapper the adapter positions are one ahead of the list, so adapter
                // position 3 maps to courseLists[2].
                val courseInfo = courseLists?.get(if (isWrapper) adapterPosition - 1 else  adapterPosition)
                if (courseInfo != null) {
                    // Both targets append the course id as the last path segment; id 42 gives the
                    // chosen base URL followed by /42.
                    if (isLive) {
                        WebActivity.open(context, "${Urls.URL_LIVE_INFO}/${ courseInfo.id }")
                    } else {
                        WebActivity.open(context, "${Urls.URL_COURSE_DETAIL}/${ courseInfo.id }")
                    }
                }
            }
        })
        return courseHolder
    }

    override fun getItemCount(): Int {
        if (courseLists.size > 0) {
            return courseLists.size
        }
        return 0
    }

    override fun onBindViewHolder(holder: CourseHolder, position: Int) {
        holder.bind(position)
    }

    /**
     * Appends rather than replaces, so callers wanting a fresh list clear it first; the full
     * notify rebinds every visible row.
     */
    fun swapData(data: ArrayList<PageInfo>) {
        this.courseLists.addAll(data)
        notifyDataSetChanged()
    }
    /**
     * On an empty list this does nothing, including no notify.
     */
    fun clearData() {
        if (courseLists.size > 0) {
            this.courseLists?.clear()
            notifyDataSetChanged()
        }
    }
    /**
     * Leaves the RecyclerView unaware of the removal, so a notify (for example from a following
     * swapData) must come before the next layout pass.
     */
    fun clearDataNoUpdate() {
        if (courseLists.size > 0) {
            this.courseLists?.clear()
        }
    }

    inner class CourseHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Records which item this holder last bound, so the delayed price callback can tell
         * whether the holder has been rebound since.
         */
        private var boundCourse: PageInfo? = null

        fun bind(position: Int) {
            // Indexes the list with the raw position.
            val courseInfo = courseLists?.get(position)
            boundCourse = courseInfo

            if (courseInfo != null) {
                var cornerMarkText = ""
                var cornerDrawable:Drawable? = null
                // Values 1, 2 and 3 each pick a label and background; any other value leaves the
                // text empty and the background null, which clears a mark left by the row this
                // view showed before.
                when(courseInfo.rightsType) {
                    1 ->  {
                        cornerMarkText = "限时免费"
                        cornerDrawable = context.resources.getDrawable(R.drawable.shape_corner_mark_vip)
                    }
                    2 ->  {
                        cornerMarkText = "VIP专享"
                        cornerDrawable = context.resources.getDrawable(R.drawable.shape_corner_mark_vip)
                    }
                    3 ->  {
                        cornerMarkText = "精品付费"
                        cornerDrawable = context.resources.getDrawable(R.drawable.shape_corner_mark_two)
                    }
                }
                itemView.findViewById<TextView>(R.id.corner_mark_one).setText(cornerMarkText)
                itemView.findViewById<TextView>(R.id.corner_mark_one).setBackgroundDrawable(cornerDrawable)

                // Tag 1 hides the course fields and shows the live panel instead.
                if (tag == 1) {
                    //直播间的显示直播时间了
                    ImageUtil.setSpecialImage(context, null, null, itemView.findViewById<HYImageView>(R.id.boss_logo), ImageUtil.handleUrl(courseInfo.coverImg, ImageUtil.ImageType.BIG), 1f / 32, R.drawable.ic_default_video)
                    itemView.findViewById<TextView>(R.id.boss_course_name).setText(courseInfo.name)
                    itemView.findViewById<TextView>(R.id.boss_course_content).setVisibility(View.GONE)
                    itemView.findViewById<TextView>(R.id.boss_learn_count).setVisibility(View.GONE)
                    itemView.findViewById<TextView>(R.id.boss_course_price).setVisibility(View.GONE)

                    //显示直播内容

                    itemView.findViewById<RelativeLayout>(R.id.item_live_content).setVisibility(View.VISIBLE)
                    // 日期&时间
                    val timeStr = courseInfo.startTime
                    if (!TextUtils.isEmpty(timeStr)) {
                        // The first space-separated part is shown as the date and the second as
                        // the time.
                        val times = timeStr?.split(" ")
                        itemView.findViewById<TextView>(R.id.live_date).setText("直播时间：${ times?.get(0) }")
                        itemView.findViewById<TextView>(R.id.live_time).setText("${ times?.get(1) }开课")
                    }

                    // Status "waiting" shows the enroll count with a sign-up label, and "playback"
                    // shows the view count with an ended label; any other status leaves both texts
                    // as they were.
                    when(courseInfo.watchStatus) {
                        "waiting" -> {
                            itemView.findViewById<TextView>(R.id.live_view_count).setText("${ courseInfo.enrollNum }人已报名")
                            itemView.findViewById<TextView>(R.id.live_state).setText("报名")
                        }
                        "playback" -> {
                            itemView.findViewById<TextView>(R.id.live_view_count).setText("已有${ courseInfo.pageView }人次观看")
                            itemView.findViewById<TextView>(R.id.live_state).setText("已结束")
                        }
                        else -> {

                        }
                    }
                    // Filled for every live row, whatever the watch status.
                    itemView.findViewById<TextView>(R.id.live_price).setText("已有${ courseInfo.price }")
                } else {
                    // Both images are loaded when present; if both are set, the coverImg request
                    // is issued last, and if neither is set the image view is not updated.
                    if (!TextUtils.isEmpty(courseInfo.cover)) {
                        ImageUtil.setSpecialImage(context, null, null, itemView.findViewById<HYImageView>(R.id.boss_logo), ImageUtil.handleUrl(courseInfo.cover, ImageUtil.ImageType.BIG), 1f / 32, R.drawable.ic_default_video)
                    }

                    if (!TextUtils.isEmpty(courseInfo.coverImg)) {
                        ImageUtil.setSpecialImage(context, null, null, itemView.findViewById<HYImageView>(R.id.boss_logo), ImageUtil.handleUrl(courseInfo.coverImg, ImageUtil.ImageType.BIG), 1f / 32, R.drawable.ic_default_video)
                    }
                    itemView.findViewById<TextView>(R.id.boss_course_name).setText(courseInfo.title)
                    itemView.findViewById<TextView>(R.id.boss_course_content).setText(courseInfo.subtitle)

                    // Posting defers the check until the name has been laid out, so its line count
                    // is known: dp_32 bottom margin when ViewUtil.overTwoLines reports false,
                    // dp_14 otherwise.
                    itemView.findViewById<TextView>(R.id.boss_course_content).post {
                        val marginLayoutParams = itemView.findViewById<TextView>(R.id.boss_course_content).layoutParams as RelativeLayout.LayoutParams
                        if (!ViewUtil.overTwoLines(itemView.findViewById<TextView>(R.id.boss_course_name))) {
                            marginLayoutParams.bottomMargin = context.resources.getDimension(R.dimen.dp_32).toInt()
                        } else {
                            marginLayoutParams.bottomMargin = context.resources.getDimension(R.dimen.dp_14).toInt()
                        }
                        itemView.findViewById<TextView>(R.id.boss_course_content).setLayoutParams(marginLayoutParams)
                    }


                    // A non-empty name overrides the title set above.
                    if(!TextUtils.isEmpty(courseInfo.name)) {
                        itemView.findViewById<TextView>(R.id.boss_course_name).setText(courseInfo.name);
                    }

                    // A start time marks the row as live, so the time replaces the learner count
                    // and the price is hidden.
                    if(!TextUtils.isEmpty(courseInfo.startTime)) {//说明是属于直播课
                        itemView.findViewById<TextView>(R.id.boss_learn_count).setText("直播时间：${courseInfo.startTime}");
                        itemView.findViewById<TextView>(R.id.boss_course_price).visibility = View.GONE
                    } else {
                        // Rows without a start time show the learner count and make the price
                        // label visible before its text is filled in later.
                        itemView.findViewById<TextView>(R.id.boss_learn_count).setText("${ courseInfo.viewCount }人已学习")
                        val coursePrice = courseInfo.price
                        itemView.findViewById<TextView>(R.id.boss_course_price).visibility = View.VISIBLE
                        // The price text is set 300 ms after binding, not during bind.
                        itemView.findViewById<TextView>(R.id.boss_course_price).postDelayed({
                            // When the holder has been rebound to another item in the 300 ms, the
                            // callback leaves the label alone so it cannot overwrite the newer
                            // row.
                            if (boundCourse !== courseInfo) return@postDelayed
                            val memberInfoJson = AndroidKit.getStringPreference("member_info", "")
                            // The stored JSON is parsed on every callback; Gson returns null for
                            // the empty default, in which case the price text stays unchanged
                            // unless the course is already owned.
                            val memberStatus = Gson().fromJson(memberInfoJson, RetTypes.Member.MemberStatusInfo::class.java)
                            //0 不是课程会员  1 是课程会员
                            if (courseInfo.isRights == 1) {
                                itemView.findViewById<TextView>(R.id.boss_course_price).setText("已购买")
                                itemView.findViewById<TextView>(R.id.boss_course_price).setTextColor(context.resources.getColor(R.color.grey_66))
                                itemView.findViewById<TextView>(R.id.boss_course_price).visibility = View.VISIBLE
                            } else {
                                if (memberStatus != null) {
                                    itemView.findViewById<TextView>(R.id.boss_course_price).visibility = View.VISIBLE
                                    itemView.findViewById<TextView>(R.id.boss_course_price).setTextColor(context.resources.getColor(R.color.F2270C))
                                    // Inside members see memberPrice and others see price, with
                                    // the chapter count in front; 12 chapters at 99 gives
                                    // "12课/99元".
                                    if (memberStatus.isInsideMember) {//是内置会员
                                        itemView.findViewById<TextView>(R.id.boss_course_price).setText("${courseInfo.chapterCount}课/${courseInfo.memberPrice}元")
                                    } else {
                                        itemView.findViewById<TextView>(R.id.boss_course_price).setText("${courseInfo.chapterCount}课/${courseInfo.price}元")
                                    }
                                }
                            }
                        }, 300)
                    }
                }
            }
        }
    }
}
