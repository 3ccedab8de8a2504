/*
 * Shows a list of PageInfo items as course cards in a RecyclerView and opens a matching detail
 * screen when a card is tapped. swapData appends items and clearData empties the list, and both
 * redraw the whole list. bind reads courseLists by position, while the click listener reads it
 * again by adapterPosition at tap time. columnFirId picks both the layout branch in bind and the
 * click destination: 58 uses liveChannel, 75 uses activityCenter, and other values use the item's
 * own fields. For those other items the price is shown at once and rewritten 300 ms later from
 * cached member status.
 */
package com.pelbefen.century.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.pelbefen.century.R
import com.pelbefen.century.activity.AudioPlayDetailActivity
import com.pelbefen.century.activity.LiveDetailActivity
import com.pelbefen.century.activity.VideoPlayDetailActivity
import com.pelbefen.century.activity.WebActivity
import com.pelbefen.century.constant.Urls
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.model.PageInfo
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.utils.AntiShakeUtil
import com.pelbefen.century.utils.ViewUtil
import com.pelbefen.century.widget.HYImageView

class RecommendAdapter(val context: Context) : RecyclerView.Adapter<RecommendAdapter.RecommendHolder>() {

    /**
     * Backing list shared by bind and the click listener; the shown code changes it only through
     * swapData and clearData.
     */
    val courseLists = ArrayList<PageInfo>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            RecommendHolder(LayoutInflater.from(context).inflate(R.layout.item_course_view, parent, false)).apply {
                // The listener is set once per holder, so it finds the item at tap time instead of
                // capturing one; getOrNull gives null for NO_POSITION (-1) or an index past the
                // end, and the tap is ignored.
                itemView.setOnClickListener {
                    // Taps that AntiShakeUtil.isInvalidClick rejects for this view do nothing.
                    if (!AntiShakeUtil.isInvalidClick(itemView)) {
                        val pageInfo: PageInfo? = courseLists.getOrNull(adapterPosition)
                        pageInfo?.apply {
                            // Routing: 1 or 2 goes to the audio screen, 3 or 4 to the video
                            // screen, 5, 59 and 60 to a web page, 58 to the live screen, and 75 to
                            // an activity web page; any other value does nothing.
                            when (columnFirId) {
                                1,2 -> {
                                    AudioPlayDetailActivity.open(context, pageInfo.id)
                                }
                                3,4,5,59,60 -> {
                                    // Only 3 and 4 reach the video branch; for example columnFirId
                                    // 59 with id 12 opens URL_COURSE_DETAIL + "/12".
                                    when (columnFirId) {
                                        3,4 -> {
                                            VideoPlayDetailActivity.open(context, pageInfo.id.toString(), 0)
                                        }
                                        else -> {
                                            WebActivity.open(context,Urls.URL_COURSE_DETAIL + "/" + pageInfo.id)
                                        }
                                    }
                                }
                                58 -> { //直播
                                    // If liveChannel is null the tap does nothing, and the same
                                    // holds for a null activityCenter under 75.
                                    pageInfo.liveChannel?.let {
                                        LiveDetailActivity.openLiveDetail(context, it.id)
                                    }
                                }
                                75 -> {
                                    pageInfo.activityCenter?.let {
                                        WebActivity.open(context, Urls.BASE_URL_H5 + "granadaDetail/" +
                                                it.id)
                                    }
                                }
                            }
                        }
                    }
                }
            }

    /**
     * Returns the list size, which is 0 for an empty list.
     */
    override fun getItemCount(): Int = courseLists.let {
        if (it.size > 0) {
            it.size
        } else {
            0
        }
    }

    override fun onBindViewHolder(holder: RecommendHolder, position: Int) = holder.bind(position)
    /**
     * Appends rather than replaces, so two calls with 10 items each leave 20; call clearData first
     * to replace the contents.
     */
    fun swapData(data: ArrayList<PageInfo>) {
        courseLists.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Notifies only when something was removed, so clearing an empty list triggers no redraw.
     */
    fun clearData() {
        if (courseLists.size > 0) {
            courseLists.clear()
            notifyDataSetChanged()
        }
    }

    inner class RecommendHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(position: Int) {
            // Throws if position is outside courseLists, so the list must not change without a
            // notify call.
            val pageInfo = courseLists[position]
            itemView.findViewById<ImageView>(R.id.playback).visibility = View.GONE
            // The tag records which item this view was last bound to, so the delayed price
            // callback can detect that the holder was rebound.
            itemView.findViewById<TextView>(R.id.boss_course_price).tag = pageInfo
            pageInfo?.apply {
                var imgUrl = cover
                var name = title
                val des = subtitle
                var cornerMarkContent: String = ""
                var cornerMarkBg: Drawable? = null
                // The corner mark is reset on every bind because views are recycled; only the
                // default branch sets it again.
                itemView.findViewById<TextView>(R.id.corner_mark_one).text = ""
                itemView.findViewById<TextView>(R.id.corner_mark_one).setBackgroundDrawable(null)
                // Live items first fill the count and time from viewCount and subtitle, then
                // overwrite them from liveChannel when it exists; the name falls back to title.
                if (pageInfo.columnFirId == 58) {
                    val liveChannel = pageInfo.liveChannel
                    itemView.findViewById<TextView>(R.id.boss_learn_count).text = "${pageInfo.viewCount}人已观看"
                    itemView.findViewById<TextView>(R.id.boss_course_content).text = "直播时间：$des"
                    if (liveChannel != null) {
                        imgUrl = liveChannel.coverImg
                        name = liveChannel.name
                        itemView.findViewById<TextView>(R.id.boss_learn_count).text = "${liveChannel.pageView}人已观看"
                        itemView.findViewById<TextView>(R.id.boss_course_content).text = "直播时间：${liveChannel.startTime}"
                    }
                    itemView.findViewById<TextView>(R.id.boss_course_name).text = name
                    itemView.findViewById<TextView>(R.id.boss_course_price).text = "${pageInfo.price}元"
                } else if (pageInfo.columnFirId == 75) {
                    // The name and enrolment count are set only when activityCenter is non-null,
                    // while the price always comes from pageInfo.price.
                    val activityCenter = pageInfo.activityCenter
                    if (activityCenter != null) {
                        imgUrl = activityCenter.mainImgUrl
                        name = activityCenter.name
                        itemView.findViewById<TextView>(R.id.boss_course_name).text = name
                        itemView.findViewById<TextView>(R.id.boss_learn_count).text = "${activityCenter.enrollAmount}人已报名"
                    }
                    itemView.findViewById<TextView>(R.id.boss_course_price).text = "${pageInfo.price}元"
                } else {
                    // rightsType 1 and 2 share one background and 3 uses another; any other value
                    // leaves empty text and no background.
                    when (pageInfo.rightsType) {
                        1 -> {//限时免费
                            cornerMarkContent = "限时免费"
                            cornerMarkBg = context.resources.getDrawable(R.drawable.shape_corner_mark_vip)
                        }
                        2 -> {//VIP专享
                            cornerMarkContent = "VIP专享"
                            cornerMarkBg = context.resources.getDrawable(R.drawable.shape_corner_mark_vip)
                        }
                        3 -> {//精品课程
                            cornerMarkContent = "精品课程"
                            cornerMarkBg = context.resources.getDrawable(R.drawable.shape_corner_mark_two)
                        }
                    }
                    itemView.findViewById<TextView>(R.id.corner_mark_one).text = cornerMarkContent
                    itemView.findViewById<TextView>(R.id.corner_mark_one).setBackgroundDrawable(cornerMarkBg)

                    itemView.findViewById<TextView>(R.id.boss_course_name).text = title
                    itemView.findViewById<TextView>(R.id.boss_course_content).text = subtitle
                    itemView.findViewById<TextView>(R.id.boss_course_content).post {
                        val linearParams: RelativeLayout.LayoutParams = itemView.findViewById<TextView>(R.id.boss_course_content).layoutParams as RelativeLayout.LayoutParams
                        if (!ViewUtil.overTwoLines(itemView.findViewById<TextView>(R.id.boss_course_name))) {
                            linearParams.bottomMargin = context.resources.getDimension(R.dimen.dp_32).toInt()
                        } else {
                            linearParams.bottomMargin = context.resources.getDimension(R.dimen.dp_14).toInt()
                        }
                        itemView.findViewById<TextView>(R.id.boss_course_content).layoutParams = linearParams
                    }
                    // A non-empty name overrides title.
                    if (!TextUtils.isEmpty(pageInfo.name)) {
                        itemView.findViewById<TextView>(R.id.boss_course_name).text = pageInfo.name
                    }
                    itemView.findViewById<TextView>(R.id.boss_learn_count).text = "${pageInfo.viewCount}人已学习"
                    val coursePrice = pageInfo.price
                    itemView.findViewById<TextView>(R.id.boss_course_price).text = "${coursePrice}元"
                    itemView.findViewById<TextView>(R.id.boss_course_price).setTextColor(context.resources.getColor(R.color.F2270C))
                    itemView.findViewById<TextView>(R.id.boss_course_price).visibility = View.VISIBLE
                    // Runs 300 ms later and exits if the view's tag no longer points to this item,
                    // which happens when the holder was rebound in the meantime.
                    itemView.findViewById<TextView>(R.id.boss_course_price).postDelayed({ ->
                        if (itemView.findViewById<TextView>(R.id.boss_course_price).tag !== pageInfo) return@postDelayed
                        // The cached member JSON is read and parsed on every run; when parsing
                        // yields null and the item is not bought, the price set above stays.
                        val cacheInfoJson = AndroidKit.getStringPreference("member_info", "")
                        val iUserInfo: RetTypes.Member.MemberStatusInfo? = Gson().fromJson<RetTypes.Member.MemberStatusInfo>(cacheInfoJson, RetTypes.Member.MemberStatusInfo::class.java)
                        // isRights 1 shows the bought label in grey whatever the member data says.
                        // Otherwise members see memberPrice and others see price, both in red; for
                        // example price 99, memberPrice 69 and isInsideMember true show "69元".
                        if (pageInfo.isRights == 1) {//1-已买
                            itemView.findViewById<TextView>(R.id.boss_course_price).text = "已购买"
                            itemView.findViewById<TextView>(R.id.boss_course_price).setTextColor(context.resources.getColor(R.color.grey_66))
                            itemView.findViewById<TextView>(R.id.boss_course_price).visibility = View.VISIBLE
                        } else {
                            iUserInfo?.apply {
                                itemView.findViewById<TextView>(R.id.boss_course_price).visibility = View.VISIBLE
                                itemView.findViewById<TextView>(R.id.boss_course_price).setTextColor(context.resources.getColor(R.color.F2270C))
                                if (this.isInsideMember) { //会员
                                    itemView.findViewById<TextView>(R.id.boss_course_price).text = "${pageInfo.memberPrice}元"
                                } else {
                                    itemView.findViewById<TextView>(R.id.boss_course_price).text = "${pageInfo.price}元"
                                }
                            }
                        }
                    }, 300)
                }
                // Loads the image for every branch from imgUrl, which is cover unless liveChannel
                // or activityCenter replaced it.
                ImageUtil.setSpecialImage(context, null, null, itemView.findViewById<HYImageView>(R.id.boss_logo),
                        ImageUtil.handleUrl(imgUrl, ImageUtil.ImageType.BIG), 0.03125f, R.drawable.ic_default_video)
            }
        }
    }
}
