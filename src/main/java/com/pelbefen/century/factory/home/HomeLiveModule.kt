/*
 * Binds the first live-session item of a page list into a home-screen card. initView finds the
 * views and wires the click handlers. updateData passes the first PageInfo to setCourseData, which
 * fills the texts, logo and state badge. The handlers read the info field, which only
 * setCourseData assigns, so they open nothing before data arrives. The badge, colours, state icon
 * and title text are picked by comparing the current time with the item's start and end times.
 */
package com.pelbefen.century.factory.home

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.pelbefen.century.R
import com.pelbefen.century.activity.LiveDetailActivity
import com.pelbefen.century.factory.HomeViewFactory
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.model.InnerPoster
import com.pelbefen.century.model.PageInfo
import com.pelbefen.century.net.ProtocolType
import com.pelbefen.century.utils.EventBusUtil
import com.pelbefen.century.utils.TimeUtil
import com.pelbefen.century.utils.ViewUtil
import com.pelbefen.century.widget.HomeTitleView
import java.util.Date

class HomeLiveModule : HomeViewFactory {

    private var mLiveRoot: RelativeLayout? = null
    private var mLiveLogo: ImageView? = null
    private var mLiveName: TextView? = null
    private var mLiveSubName: TextView? = null
    private var mLiveSignCount: TextView? = null
    private var mTeacherName: TextView? = null
    private var mLiveState: TextView? = null
    private var mStateIcon: ImageView? = null

    /**
     * Item currently shown; set by setCourseData and read by both click listeners to get the id
     * passed to LiveDetailActivity.
     */
    private var info: PageInfo? = null
    private var state_ll: LinearLayout? = null
    private var mLiveTitleView: HomeTitleView? = null
    private var firstPageInfo: PageInfo? = null


    constructor(context: Context) : super(context)

    override fun initView(rootView: View?) {
        // The state badge container and the whole card open the same detail screen for the shown
        // item.
        state_ll = rootView?.findViewById(R.id.state_ll) as LinearLayout?
        state_ll?.setOnClickListener {
            info?.apply {
                info?.let {
                    LiveDetailActivity.openLiveDetail(context, info!!.id)
                }
            }

        }

        mLiveTitleView = rootView?.findViewById(R.id.home_live_title) as HomeTitleView?
        mLiveTitleView?.apply {
            moreView.setOnClickListener {
                // The more link does not navigate directly; it posts an InnerPoster with the
                // RECOMMEND_GO_LIVE protocol type and an empty parameter map on the shared event
                // bus.
                EventBusUtil.getEventBus().post(InnerPoster(ProtocolType.RECOMMEND_GO_LIVE, hashMapOf<String, String>()))
            }
            // Initial title in bold at 18sp; setCourseData later overwrites the text and size
            // (17sp) once an item with a non-empty start time is bound.
            setTitle(this@HomeLiveModule.context.resources.getString(R.string.big_ka_live), this@HomeLiveModule.context.resources.getColor(R.color.black_24), 18.0f)
            setTitleTextStyle(Typeface.BOLD)
            configLabel(R.drawable.icon_live)
        }

        mLiveRoot = rootView?.findViewById(R.id.live_layout) as RelativeLayout?
        mLiveRoot?.setOnClickListener {
            info?.apply {
                LiveDetailActivity.openLiveDetail(context, info!!.id)
            }
        }
        mLiveLogo = rootView?.findViewById(R.id.live_logo) as ImageView?
        mLiveName = rootView?.findViewById(R.id.live_name) as TextView?
        mLiveSubName = rootView?.findViewById(R.id.live_subtitle) as TextView?
        mLiveSignCount = rootView?.findViewById(R.id.live_learn_count) as TextView?
        mTeacherName = rootView?.findViewById(R.id.live_teacher_name) as TextView?
        mLiveState = rootView?.findViewById(R.id.live_status) as TextView?
        mStateIcon = rootView?.findViewById(R.id.state_icon) as ImageView?

    }


    /**
     * Only the first element is used; a null or empty list leaves the card and info unchanged.
     */
    fun updateData(data: ArrayList<PageInfo>?) {
        data?.apply {
            data?.let {
                if (data!!.size > 0) {
                    firstPageInfo = data!!.get(0)
                    setCourseData(data!!.get(0))
                }

            }
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.home_live_module_view
    }


    private fun setCourseData(pageInfo: PageInfo?) {
        pageInfo?.let {
            info = pageInfo
            var url: String = ImageUtil.handleUrl(pageInfo.publisherPhoto, ImageUtil.ImageType.SMALL)
            ImageUtil.setImage(context, null, null, mLiveLogo!!, url, 0.03125f, R.drawable.ic_default_audio)
            mLiveName?.setText(pageInfo.name)
            // Deferred with post so the name view has been laid out with its new text before its
            // lines are checked. When ViewUtil.overTwoLines is true for the name, the subtitle is
            // cleared and made INVISIBLE, which keeps its space in the layout. Otherwise it shows
            // contResourceSubname.
            mLiveSubName?.post {
                mLiveName?.let {
                    if (ViewUtil.overTwoLines(mLiveName!!)) {
                        mLiveSubName?.setText("")
                        mLiveSubName?.setVisibility(View.INVISIBLE)
                    } else {
                        mLiveSubName?.setText(pageInfo.contResourceSubname)
                        mLiveSubName?.setVisibility(View.VISIBLE)
                    }

                }
            }
            mTeacherName?.setText("讲师：" + pageInfo.publisher)
            mLiveSignCount?.setText(pageInfo.enrollNum.toString() + "人已报名")
            var resDrawable: Drawable? = null
            var iconDrawable: Drawable? = null
            // With an empty start time none of the badge, title or state icon below is touched, so
            // they keep whatever an earlier bind set.
            if (!TextUtils.isEmpty(pageInfo.startTime)) {
                val start: Long = TimeUtil.date2long(pageInfo.startTime)
                // Three-way split on the current time: before start, within [start, end), or
                // at/after end. For example, with start 10:00 and end 11:00, now 10:30 takes the
                // second branch and now 11:00 the last.
                val end: Long = TimeUtil.date2long(pageInfo.endTime)
                val s: String = TimeUtil.formatClockTime(start)
                val now: Long = Date().getTime()
                var content = "大咖直播"
                var stateStr: String = "已结束"
                if (now < start) { // 未开始
                    // The clock time is appended to the title only when the session starts later
                    // today; an upcoming session on another day keeps the base title.
                    if (TimeUtil.IsToday(pageInfo.startTime)) {
                        content += "·今天 " + s + "开播"
                    }
                    stateStr = if (pageInfo.enrolled == 0) {
                        "立即报名"
                    } else "未开播"

                    mLiveState?.setTextColor(Color.parseColor("#FF3A3A"))
                    resDrawable = context.resources.getDrawable(R.drawable.shape_bg_live_state)
                }
                else if (start <= now && now < end) {
                    // iconDrawable is only assigned here and acts as a flag: below, it makes the
                    // animated state icon visible only in this live branch.
                    iconDrawable = context.resources.getDrawable(R.drawable.ic_live_end)
                    stateStr = "直播中"
                    mLiveState?.setTextColor(Color.parseColor("#FF3A3A"))
                    resDrawable = context.resources.getDrawable(R.drawable.shape_bg_live_state)
                } else {
                    // playPacked == 1 picks green text, the green background and the replay label;
                    // other values pick grey text with the default background.
                    if (pageInfo.playPacked == 1) {
                        mLiveState?.setTextColor(Color.parseColor("#3CB770"))
                        resDrawable = context.resources.getDrawable(R.drawable.shape_bg_live_green_state)
                        stateStr = "进入回看"
                    } else {
                        mLiveState?.setTextColor(Color.parseColor("#979797"))
                        resDrawable = context.resources.getDrawable(R.drawable.shape_bg_live_state)
                        stateStr = "已结束"
                    }

                }

                state_ll?.setBackgroundDrawable(resDrawable)
                mLiveTitleView?.setTitle(content, context.resources.getColor(R.color.black_24), 17.0f)
                mLiveState?.setText(stateStr)
                if (iconDrawable != null) {
                    mStateIcon?.setVisibility(View.VISIBLE)
                    ImageUtil.setNormalGifImage(context, null, null, mStateIcon, R.drawable.living, -1)
                } else {
                    mStateIcon?.setVisibility(View.GONE)
                }
            }
        }
    }


}
