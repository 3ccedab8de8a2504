/*
 * Fills a home-screen card for one featured course: a circular teacher photo, the course name, the
 * publisher and a live-status label. initView caches the views. It also makes the see-more button
 * post an InnerPoster with RECOMMEND_GO_LIVE and an empty map on the event bus, so whichever
 * subscriber receives it decides what happens. updateData passes only the first PageInfo to
 * setCourseData, which picks the label's text, icon and background from watchStatus.
 */
package com.pelbefen.century.factory.home

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.pelbefen.century.R
import com.pelbefen.century.factory.HomeViewFactory
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.model.InnerPoster
import com.pelbefen.century.model.PageInfo
import com.pelbefen.century.net.ProtocolType
import com.pelbefen.century.utils.EventBusUtil
import com.pelbefen.century.utils.TimeUtil
import java.util.HashMap

/**
 * 精品课程
 */
class HomeCourseModule(context: Context) : HomeViewFactory(context) {

    var mCourseMoreBtn: TextView? = null
    private var mCourseLogo: ImageView? = null
    private var mCourseName: TextView? = null
    private var mSeeMore: TextView? = null
    private var mPublisherName: TextView? = null
    private var mLiveState: TextView? = null

    override fun initView(rootView: View?) {
        mCourseMoreBtn = rootView?.findViewById(R.id.btn_course_more)
        mCourseLogo = rootView?.findViewById(R.id.course_logo)
        mCourseName = rootView?.findViewById(R.id.course_name)
        mSeeMore = rootView?.findViewById(R.id.btn_see_more)
        mSeeMore?.setOnClickListener({
            val map: HashMap<String, String> = HashMap()
            EventBusUtil.getEventBus().post(InnerPoster(ProtocolType.RECOMMEND_GO_LIVE, map))
        })
        mPublisherName = rootView?.findViewById(R.id.signer_count)
        mLiveState = rootView?.findViewById(R.id.live_state)
    }

    override fun getLayoutId(): Int {
        return R.layout.home_coure_module_view
    }

    /**
     * The list must be non-null and hold at least one element. A null list throws at !!, an empty
     * one throws at get(0), and any further items are ignored.
     */
    fun updateData(data: ArrayList<PageInfo>?) {
        setCourseData(data!!.get(0))
    }

    private fun setCourseData(pageInfo: PageInfo?) {
        if (pageInfo != null) {
            // The photo URL goes through handleUrl with the SMALL type, and holder1 is the
            // placeholder drawable.
            ImageUtil.setCircleImage(context, null, null, mCourseLogo,
                    ImageUtil.handleUrl(pageInfo.teacherPhoto, ImageUtil.ImageType.SMALL), R.drawable.holder1)
            mCourseName?.setText(pageInfo?.name)
            mPublisherName?.setText(pageInfo?.publisher)
            // With no start time the label's text, icon and background are cleared.
            if (!TextUtils.isEmpty(pageInfo.startTime)) {
                // startTime is parsed into a timestamp only to format the clock time that the
                // waiting label uses.
                val timestamp = TimeUtil.date2long(pageInfo.startTime!!)
                val liveTime = TimeUtil.formatClockTime(timestamp)
                // These defaults apply when watchStatus matches none of the four cases. The label
                // then gets empty text and no icon or background, the same result as an empty
                // startTime.
                var liveState: String = ""
                var liveIcon: Drawable? = null
                var liveBg: Drawable? = null
                when (pageInfo.watchStatus) {
                    "live" -> {
                        liveState = pageInfo.publisher + " 直播中"
                        liveIcon = context.resources.getDrawable(R.drawable.ic_live_prepare)
                        liveBg = context.resources.getDrawable(R.drawable.shape_bg_live_label)
                    }
                    "waiting"-> {
                        // If formatClockTime returns "19:30", the label reads "19:30开播".
                        liveState = liveTime + "开播"
                        liveIcon = context.resources.getDrawable(R.drawable.ic_live_prepare)
                        liveBg = context.resources.getDrawable(R.drawable.shape_bg_live_label)
                    }
                    "playback"-> {
                        liveState = pageInfo.publisher + " 回播中"
                        liveIcon = context.resources.getDrawable(R.drawable.ic_live_prepare)
                        liveBg = context.resources.getDrawable(R.drawable.shape_bg_live_label)
                    }
                    "end"-> {
                        // end is the only status that switches to the ended icon and background.
                        liveState = "直播已结束"
                        liveIcon = context.resources.getDrawable(R.drawable.ic_live_end)
                        liveBg = context.resources.getDrawable(R.drawable.shape_bg_live_end_label)
                    }

                }
                mLiveState?.text = liveState
                // setCompoundDrawables draws a drawable at its existing bounds, so the icon gets
                // explicit dp_9 by dp_9 bounds first.
                if (liveIcon != null) {
                    val compatWidth = context.resources.getDimension(R.dimen.dp_9).toInt()
                    val compatHeight = context.resources.getDimension(R.dimen.dp_9).toInt()
                    liveIcon.setBounds(0, 0, compatWidth, compatHeight)
                }
                mLiveState?.setCompoundDrawables(liveIcon, null, null, null)
                mLiveState?.setBackgroundDrawable(liveBg)
            } else {
                mLiveState?.text = ""
                mLiveState?.setCompoundDrawables(null, null, null, null)
                mLiveState?.setBackgroundDrawable(null)
            }
        }
    }
}
