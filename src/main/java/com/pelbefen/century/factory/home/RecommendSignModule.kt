/*
 * Fills the home screen's featured offline-activity card from the first PageInfo of a list.
 * initView finds the card's views and sets the click actions. updateData later writes the image,
 * title, subtitle, end date, sign-up count, price and sign-up button state. mId links the two:
 * updateData stores the activity id, and both the card and the sign-now button open a WebActivity
 * detail page built from it, so before any update they use id 0. The header's more view instead
 * posts an event on the EventBus.
 */
package com.pelbefen.century.factory.home

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.Gson
import com.pelbefen.century.R
import com.pelbefen.century.activity.WebActivity
import com.pelbefen.century.constant.Urls
import com.pelbefen.century.factory.HomeViewFactory
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.model.ContentModel
import com.pelbefen.century.model.InnerPoster
import com.pelbefen.century.model.PageInfo
import com.pelbefen.century.net.ProtocolType
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.utils.EventBusUtil
import com.pelbefen.century.utils.TimeUtil
import com.pelbefen.century.utils.ViewUtil
import com.pelbefen.century.widget.HomeTitleView

/**
 * 首页线下活动
 */
class RecommendSignModule(context: Context) : HomeViewFactory(context), View.OnClickListener {

    /**
     * Activity id of the last shown item, appended to the detail page URL; an id of 42 gives the
     * base URL followed by /42.
     */
    private var mId = 0
    private var mSignTitleView: HomeTitleView? = null
    private var mActiveImage: ImageView? = null
    private var mTypeLabel: ImageView? = null
    private var mActiveTitle: TextView? = null
    private var mActiveSubtitle: TextView? = null
    private var mActiveTime: TextView? = null
    private var mActiveCount: TextView? = null
    private var mActiveState: TextView? = null
    private var mOfflineLL: LinearLayout? = null
    private var mSignNow: TextView? = null
    private var mApplyble: Int = 0

    override fun initView(rootView: View?) {

        mSignTitleView = rootView?.findViewById(R.id.sign_title_view)
        mSignTitleView?.apply {
            this.setTitle(this@RecommendSignModule.context.resources.getString(R.string.offline_active), this@RecommendSignModule.context.resources.getColor(R.color.black_24), 18f)
            this.moreView.setOnClickListener {
                // Posts RECOMMEND_GO_OFFLINE with an empty parameter map on the EventBus instead
                // of opening a screen directly.
                EventBusUtil.getEventBus().post(InnerPoster(ProtocolType.RECOMMEND_GO_OFFLINE, HashMap<String, String>()))

            }
            this.setTitleTextStyle(Typeface.BOLD)
            this.configLabel(R.drawable.icon_offline)
        }
        mTypeLabel = rootView?.findViewById(R.id.type_label)
        mActiveImage = rootView?.findViewById(R.id.active_iv)
        mActiveTitle = rootView?.findViewById(R.id.active_title)
        mActiveSubtitle = rootView?.findViewById(R.id.active_subtitle)
        mActiveTime = rootView?.findViewById(R.id.active_end_time)
        mActiveCount = rootView?.findViewById(R.id.active_sign_count)

        mOfflineLL = rootView?.findViewById(R.id.ll_offline)
        // Tapping anywhere on the card opens the same detail page as the sign-now button. mId is
        // read at tap time, so the link follows later updates.
        mOfflineLL?.setOnClickListener {
            WebActivity.open(context, Urls.URL_GRANADA_DETAIL + "/${mId}")
        }


        mActiveState = rootView?.findViewById(R.id.active_state)
        mSignNow = rootView?.findViewById(R.id.sign_now)
        mSignNow?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        WebActivity.open(context, Urls.URL_GRANADA_DETAIL + "/${mId}")
    }

    override fun getLayoutId(): Int {
        return R.layout.home_sign_module_view
    }

    fun updateData(data: ArrayList<PageInfo>?) {
        // Only the first entry is shown; a null or empty list leaves every view as it was.
        if (data != null && data.size > 0 && data[0] != null) {
            mId = data[0].id
            mApplyble = data[0].applyble
            val mFileList = data[0].fileList
            // Only the first file's URL becomes the cover image, with ic_default_video as the
            // fallback drawable; mActiveImage!! requires initView to have run.
            if (mFileList != null && mFileList.size > 0) {
                val url = mFileList[0].url
                ImageUtil.setImage(
                    context, null, null,
                    mActiveImage!!, url, 160f / 4800, R.drawable.ic_default_video
                )

            }

            mActiveTitle?.setText(data[0].name)
            // extendField holds a JSON array of ContentModel. Their detailContent values are
            // joined with newlines and no trailing one, so two entries "a" and "b" give "a\nb".
            // A missing extendField gives an empty subtitle.
            val extendsFiledList: Array<ContentModel> =
                Gson().fromJson(data[0].extendField, Array<ContentModel>::class.java) ?: emptyArray()
            val stringBuilder = StringBuilder()
            for (i in extendsFiledList.indices) {
                if (i == extendsFiledList.size - 1) {
                    stringBuilder.append(extendsFiledList[i].detailContent)
                } else {
                    stringBuilder.append(extendsFiledList[i].detailContent).append("\n")
                }
            }

            mActiveSubtitle?.setText(stringBuilder.toString())
            // Fill the height and align to the bottom unless the text wraps past two lines
            mActiveSubtitle?.post(
                Runnable {
                    val params = mActiveSubtitle?.layoutParams as LinearLayout.LayoutParams
                    val view = mActiveSubtitle
                    view?.run {
                        if (!ViewUtil.overTwoLines(view)) {
                            params.height = ViewGroup.LayoutParams.MATCH_PARENT
                            view.gravity = Gravity.BOTTOM
                        } else {
                            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                            view.gravity = Gravity.TOP
                        }
                        view.layoutParams = params
                    }
                })

            // Keeps only the text before the first space, so a value holding a day and a time
            // shows just the day part; a value without spaces is shown whole.
            var endTime = data[0].enrollEndTime
            if (endTime.contains(" ")) {
                val split = endTime.split(" ")
                endTime = split[0]
            }
            mActiveTime?.setText("结束时间：${endTime}")
            mActiveCount?.setText("${data[0].enrollAmount}人已报名")

            val pr: String
            // Type 1 items show the type label and read member state from the cached user_info
            // JSON; other types hide the label and use member_info instead. If the preference
            // holds an empty string, Gson returns null and the regular price is shown.
            if (data[0].type == 1) {
                mTypeLabel?.visibility = View.VISIBLE

                val userjson = AndroidKit.getStringPreference("user_info", "")
                val userInfo: RetTypes.User.UserInfo? = Gson().fromJson(userjson, RetTypes.User.UserInfo::class.java)
                // A memberSlhStatus of exactly 1 picks discountPrice; any other status or a null
                // user picks price, and either one gets the ￥ prefix.
                pr =  "￥" + if(userInfo?.userDetail?.memberSlhStatus == 1) data[0].discountPrice else data[0].price
            } else {
                mTypeLabel?.visibility = View.GONE

                val memberJson = AndroidKit.getStringPreference("member_info", "")
                val memberStatusInfo: RetTypes.Member.MemberStatusInfo? = Gson().fromJson(memberJson, RetTypes.Member.MemberStatusInfo::class.java)
                pr = "￥" + if (memberStatusInfo?.isInsideMember() == true) data[0].discountPrice else data[0].price
            }
            // The size, bold and color spans all cover the whole string, from 0 to its length, so
            // the sign and the digits look the same.
            val prl = pr.length
            val span: SpannableStringBuilder = SpannableStringBuilder(pr)
            span.setSpan(RelativeSizeSpan(1.2727273f), 0, prl, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            span.setSpan(StyleSpan(Typeface.BOLD), 0, prl, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            span.setSpan(
                ForegroundColorSpan(context.resources.getColor(R.color.F2270C)),
                0,
                prl,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            mActiveState?.setText(span)
            // A positive TimeUtil.dateDiff2 result for the raw enrollEndTime keeps the red sign-up
            // style. Zero or a negative result shows the ended text in grey with the other
            // background, and the button stays clickable in both cases.
            if (TimeUtil.dateDiff2(data[0].enrollEndTime) > 0) {
                mSignNow?.setText("立即报名")
                mSignNow?.setTextColor(context.resources.getColor(R.color.F2270C))
                mSignNow?.setBackgroundDrawable(context.resources.getDrawable(R.drawable.shape_bg_sw_s05_r20))
            } else {
                mSignNow?.setText("已结束")
                mSignNow?.setTextColor(context.resources.getColor(R.color.grey_99))
                mSignNow?.setBackgroundDrawable(context.resources.getDrawable(R.drawable.shape_bg_sw_b2_r20))
            }

        }
    }
}
