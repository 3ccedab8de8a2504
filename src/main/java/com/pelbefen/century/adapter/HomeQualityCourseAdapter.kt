/*
 * Binds a list of course entries to course cards in a RecyclerView and opens a course screen when
 * a card is tapped. Items are appended with swapData and removed with clearData or
 * clearDataNoUpdate, and all of them share the one courseLists store that binding and clicks index
 * into. The isResource flag decides which id a tap uses, and isEquity turns on a price label that
 * is filled in after a short delay from the member status saved in preferences.
 */
package com.pelbefen.century.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.pelbefen.century.R
import com.pelbefen.century.activity.VideoPlayDetailActivity
import com.pelbefen.century.activity.WebActivity
import com.pelbefen.century.constant.Urls
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.model.PageInfo
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.utils.AntiShakeUtil
import com.pelbefen.century.utils.DeviceUtil
import kotlinx.android.synthetic.main.item_home_course_view.view.*

class HomeQualityCourseAdapter(val context: Context,var isEquity: Boolean = false, var isResource: Boolean = false)
    : RecyclerView.Adapter<HomeQualityCourseAdapter.CourseHolder>() {

    // Backing list for every position the adapter exposes; the click listener and bind both index
    // it directly, so it must only change alongside a notify call that keeps positions in step.
    val courseLists = ArrayList<PageInfo>()

    // Returns the list size, which is 0 for an empty list, so both branches give the same result
    // as courseLists.size.
    override fun getItemCount(): Int {
        return if (courseLists.size > 0) {
            courseLists.size
        } else {
            0
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CourseHolder {
        val holder = CourseHolder(LayoutInflater.from(context).inflate(R.layout.item_home_course_view, parent, false))
        // The listener is attached once per holder and reads adapterPosition at click time, so a
        // recycled holder opens whichever item it currently shows without needing a new listener.
        holder.itemView.setOnClickListener {
            // Clicks that AntiShakeUtil.isInvalidClick reports as invalid for this view are
            // dropped before any navigation.
            if (!AntiShakeUtil.isInvalidClick(holder.itemView)) {
                // A negative adapterPosition means the holder no longer maps to an item, for
                // example just after removal, and indexing the list with it would throw.
                if (holder.adapterPosition < 0) return@setOnClickListener
                courseLists[holder.adapterPosition]?.apply {
                    // With isResource false the item's resourceId is opened; with it true the
                    // item's own id is used instead.
                    val courseId = if (!isResource) {
                        resourceId
                    } else {
                        id
                    }
                    // Routing: isRights == 1 always goes to the video detail screen; otherwise a
                    // null marketingType also goes there, and any non-null marketingType opens a
                    // web page at URL_COURSE_DETAIL + "/" + courseId.
                    when (isRights) {
                        1 -> {
                            VideoPlayDetailActivity.open(context, courseId.toString(), -1)
                        }
                        else -> {
                            when (marketingType) {
                                null -> {
                                    VideoPlayDetailActivity.open(context, courseId.toString(), -1)
                                }
                                else -> {
                                    WebActivity.open(context, Urls.URL_COURSE_DETAIL + "/" + courseId)
                                }
                            }
                        }
                    }
                }
            }
        }
        return holder
    }


    override fun onBindViewHolder(holder: CourseHolder, position: Int) {
        holder.bind(position)
    }

    // Appends rather than replaces, so a caller wanting a fresh list calls clearData or
    // clearDataNoUpdate first; the whole list is then redrawn.
    fun swapData(data: ArrayList<PageInfo>) {
        courseLists.addAll(data)
        notifyDataSetChanged()
    }

    // Notifies only when something was actually removed, so clearing an empty list triggers no
    // redraw.
    @SuppressLint("NotifyDataSetChanged")
    fun clearData(){
        if (courseLists.size > 0) {
            courseLists.clear()
            notifyDataSetChanged()
        }
    }

    // Empties the list without notifying the RecyclerView, so the caller must notify, for example
    // through swapData, before the next layout pass reads stale positions.
    @SuppressLint("NotifyDataSetChanged")
    fun clearDataNoUpdate() {
        if (courseLists.size > 0) {
            courseLists.clear()
        }
    }

    inner class CourseHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(position: Int) {
            courseLists[position]?.apply {

                val mark : String
                val drawable : Drawable?
                var textColor = R.color.white

                // Chooses the corner label text, background and text colour from rightsType; any
                // value other than 1, 2 or 3 gives an empty label with no background and white
                // text.
                when (rightsType) {
                    1 -> {
                        mark = "限时免费"
                        drawable = context.resources.getDrawable(R.drawable.shape_corner_mark_vip)
                    }
                    2 -> {
                        mark = "VIP"
                        drawable = context.resources.getDrawable(R.drawable.shape_corner_mark_vip)
                        textColor = R.color.Ff864B00
                    }
                    3-> {
                        mark = "精品付费"
                        drawable = context.resources.getDrawable(R.drawable.shape_corner_mark_two)
                    }
                    else -> {
                        mark = ""
                        drawable = null
                        textColor = R.color.white
                    }
                }

                itemView.corner_mark.text = mark
                itemView.corner_mark.background = drawable
                itemView.corner_mark.setTextColor(context.resources.getColor(textColor))
                // Card width is half of the screen width minus the dp_64 dimension, and the height
                // is width × 0.57058823. Example: a 1080 px screen with dp_64 at 192 px gives
                // (1080 − 192) / 2 = 444 px wide and 253 px high after truncation.
                val maxWith = (DeviceUtil.getScreenWidth(context) - context.resources.getDimension(R.dimen.dp_64))/2

                val params = itemView.boss_logo.layoutParams as RelativeLayout.LayoutParams
                params.width = maxWith.toInt()
                params.height = (maxWith * 0.57058823f).toInt()
                itemView.boss_logo.layoutParams = params

                // When both cover and coverImg are non-empty, both loads are issued and the
                // coverImg request is started last.
                if (!TextUtils.isEmpty(cover))
                    ImageUtil.setImage(context, null, null, itemView.boss_logo, cover, 0.03125f, R.drawable.ic_default_video)
                if (!TextUtils.isEmpty(coverImg))
                    ImageUtil.setImage(context, null, null, itemView.boss_logo, coverImg, 0.03125f, R.drawable.ic_default_video)
                itemView.boss_course_name.text = title

                itemView.boss_course_content.text = subtitle

                itemView.corner_mark_two.text = "共${chapterCount}节课"

                // Only with isEquity does the price label appear and the playback view hide; these
                // views are not reset when isEquity is false.
                if (isEquity) {
                    itemView.boss_course_price.visibility = View.VISIBLE
                    itemView.playback.visibility = View.GONE

                    // The price text is set 300 ms later on the view's message queue, re-reading
                    // and parsing the member_info preference each time; an empty stored string
                    // makes Gson return null.
                    itemView.boss_course_price.postDelayed({
                        val memberInfo: RetTypes.Member.MemberStatusInfo? =
                            Gson().fromJson(AndroidKit.getStringPreference("member_info", ""), RetTypes.Member.MemberStatusInfo::class.java)

                        itemView.boss_course_price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f)

                        // Owned courses show a grey purchased label regardless of member status.
                        if (isRights == 1) {
                            itemView.boss_course_price.text = "已购买"
                            itemView.boss_course_price.setTextColor(context.resources.getColor(R.color.grey_66))
                            itemView.boss_course_price.visibility = View.VISIBLE
                        } else {
                            // With no stored member info, the price label keeps whatever text it
                            // already had.
                            if (memberInfo != null) {
                                // 会员显示会员价，否则显示原价
                                itemView.boss_course_price.visibility = View.VISIBLE
                                itemView.boss_course_price.setTextColor(context.resources.getColor(R.color.FF2300))

                                // Members inside the program see memberPrice and others see price,
                                // each followed by the currency character.
                                val memberData = if (memberInfo.isInsideMember)  "${memberPrice}元" else  "${price}元"

                                val string = SpannableString(memberData)
                                itemView.boss_course_price.text = string
                            }
                        }
                    }, 300)

                }

                // A non-empty name replaces the title set above.
                if (!TextUtils.isEmpty(name)) {
                    itemView.boss_course_name.text = name
                }
                // A non-empty startTime shows the live time; otherwise the label shows
                // defaultAmount as a learner count.
                if (!TextUtils.isEmpty(startTime)) {
                    itemView.boss_learn_count.text =  "直播时间：" + startTime
                } else {
                    itemView.boss_learn_count.text = "${defaultAmount}人已学习"
                }

            }
        }
    }
}
