/*
 * Shows a list of PageInfo course entries as cards in a RecyclerView and opens a detail page in
 * WebActivity when a card is tapped. updateData replaces pageList and redraws every row, and
 * getItemCount and each holder's bind read that list by position. Each bind sizes the card and its
 * image from the screen width, then fills the image, title, subtitle, sign-up button, end time,
 * enrolment count and price from one entry. The price depends on membership data that Gson parses
 * from stored preference strings.
 */
package com.pelbefen.century.adapter

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.pelbefen.century.R
import com.pelbefen.century.activity.WebActivity
import com.pelbefen.century.constant.Urls
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.model.ContentModel
import com.pelbefen.century.model.PageInfo
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.utils.DeviceUtil
import com.pelbefen.century.utils.DoubleUtil
import com.pelbefen.century.utils.TimeUtil
import com.pelbefen.century.utils.ViewUtil
import com.pelbefen.century.widget.HYImageView

/**
 * Holds no list until updateData is called, so a new adapter shows zero rows.
 */
class OfflineCourseListAdapter: RecyclerView.Adapter<OfflineCourseListAdapter.OfflineCourseHolder>() {

    var pageList: ArrayList<PageInfo>? = null

    /**
     * An inner class, so bind and the click handler read the adapter's current pageList rather
     * than a copy.
     */
    inner class OfflineCourseHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        /**
         * Read once when the holder is created and reused on every bind of this holder.
         */
        val screenW = DeviceUtil.getScreenRealWidth(context())

        fun context(): Context = itemView.context

        fun bind(position: Int) {
            // The card and image sizes are set again on every bind, so a recycled view always
            // keeps the same size.
            val cardParams = (itemView.findViewById(R.id.ll_offline) as LinearLayout).layoutParams as RecyclerView.LayoutParams
            cardParams.width = (screenW*0.625f).toInt()
            (itemView.findViewById(R.id.ll_offline) as LinearLayout).layoutParams = cardParams
            val imageParams = (itemView.findViewById(R.id.active_image) as HYImageView).layoutParams as RelativeLayout.LayoutParams
            // For a 1080-pixel-wide screen the image is 675 wide and (675 × 0.366) 247 high, after
            // truncating with toInt.
            imageParams.width = (screenW*0.625f).toInt()
            imageParams.height = (imageParams.width * 0.366f).toInt()
            (itemView.findViewById(R.id.active_image) as HYImageView).layoutParams = imageParams
            (itemView.findViewById(R.id.data_ll) as LinearLayout).visibility = View.GONE

            pageList?.get(position)?.let { item ->
                val fileList = item.fileList
                // The first file's url becomes the cover image. With no files the image is not
                // set, so a recycled row can keep the previous entry's image.
                if (fileList != null && fileList.size > 0) {
                    val url = fileList[0].url
                    ImageUtil.setImage(context(), null, null, itemView.findViewById(R.id.active_image), url, 0.033333335f, R.drawable.ic_default_video)
                }
                (itemView.findViewById(R.id.active_title) as TextView).text = item.name
                // Joins every detailContent with newlines and adds none after the last one. A
                // missing extendField gives no lines.
                val contents = Gson().fromJson(item.extendField, Array<ContentModel>::class.java) ?: emptyArray()
                val sb = StringBuilder()
                for (i in contents.indices) {
                    if (i == contents.size - 1) {
                        sb.append(contents[i].detailContent)
                    } else {
                        sb.append(contents[i].detailContent)
                        sb.append("\n")
                    }
                }
                (itemView.findViewById(R.id.active_subtitle) as TextView).text = sb.toString()
                (itemView.findViewById(R.id.active_subtitle) as TextView).post {
                    val subtitleParams = (itemView.findViewById(R.id.active_subtitle) as TextView).layoutParams as LinearLayout.LayoutParams
                    if (!ViewUtil.overTwoLines((itemView.findViewById(R.id.active_subtitle) as TextView))) {
                        subtitleParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                        (itemView.findViewById(R.id.active_subtitle) as TextView).gravity = Gravity.BOTTOM
                    } else {
                        subtitleParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        (itemView.findViewById(R.id.active_subtitle) as TextView).gravity = Gravity.TOP
                    }
                    (itemView.findViewById(R.id.active_subtitle) as TextView).layoutParams = subtitleParams
                }
                var createDate = item.enrollEndTime ?: ""
                //首先检测人数
                if (item.limitAmount > -1 && (item.limitAmount <= item.enrollAmount)) {
                    (itemView.findViewById(R.id.sign_now) as TextView?)?.let {
                        it.text = "已报满"
                        it.setTextColor(context().resources.getColor(R.color.B2B2B2))
                        it.setBackgroundDrawable(context().resources.getDrawable(R.drawable.shape_bg_sw_b2_r20))
                    }
                } else {
                    if (!TextUtils.isEmpty(createDate)) {
                        // Keeps only the text before the first space, so a value with a time part
                        // shows just its date part in the end-time label too.
                        if (createDate.contains(" ")) {
                            createDate = createDate.split(" ")[0]
                        }
                        val leftDay = TimeUtil.dateDiff2(createDate)
                        // Only a positive result from TimeUtil.dateDiff2 leaves sign-up open, and
                        // zero or less shows 已结束.
                        if (leftDay > 0) {
                            (itemView.findViewById(R.id.sign_now) as TextView?)?.let {
                                it.text = "报名"
                                it.setTextColor(context().resources.getColor(R.color.F2270C))
                                it.setBackgroundDrawable(context().resources.getDrawable(R.drawable.shape_bg_sw_s05_r20))
                            }
                        } else {
                            (itemView.findViewById(R.id.sign_now) as TextView?)?.let {
                                it.text = "已结束"
                                it.setTextColor(context().resources.getColor(R.color.B2B2B2))
                                it.setBackgroundDrawable(context().resources.getDrawable(R.drawable.shape_bg_sw_b2_r20))
                            }
                        }
                    } else {
                        // Without an end time sign-up stays open, so a recycled row shows 报名 too.
                        (itemView.findViewById(R.id.sign_now) as TextView?)?.let {
                            it.text = "报名"
                            it.setTextColor(context().resources.getColor(R.color.F2270C))
                            it.setBackgroundDrawable(context().resources.getDrawable(R.drawable.shape_bg_sw_s05_r20))
                        }
                    }
                }
                (itemView.findViewById(R.id.active_end_time) as TextView).text = "结束时间：$createDate"
                (itemView.findViewById(R.id.active_sign_count) as TextView).text = "${item.enrollAmount}人已报名"

                // Type 1 entries check memberSlhStatus in the stored user_info JSON, and other
                // types check isInsideMember in member_info. If the preference parses to null or
                // the flag does not match, the regular price is used.
                val price : Double? = if(item.type == 1){
                    val data = AndroidKit.getStringPreference("user_info", "")
                    val userInfo = Gson().fromJson(data, RetTypes.User.UserInfo::class.java)
                    if(userInfo?.userDetail?.memberSlhStatus == 1) item.discountPrice else item.price
                } else {
                    val data = AndroidKit.getStringPreference("member_info", "")
                    val memberInfo= Gson().fromJson(data, RetTypes.Member.MemberStatusInfo::class.java)
                    if(memberInfo?.isInsideMember == true) item.discountPrice else item.price
                }
                (itemView.findViewById(R.id.active_state) as TextView).text = "￥" + DoubleUtil.roundDouble(price ?: 0.0)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OfflineCourseHolder {
        return OfflineCourseHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_offline_course, parent, false)).apply {
            // Set once per holder and looks up adapterPosition only when tapped, so it opens
            // whichever entry the view is bound to at that moment.
            itemView.setOnClickListener {
                pageList?.get(adapterPosition)?.let {
                    WebActivity.open(this.context(), Urls.URL_GRANADA_DETAIL + "/" + it.id)
                }
            }
        }
    }

    override fun onBindViewHolder(holder: OfflineCourseHolder, position: Int) {
        holder.bind(position)
    }

    override fun getItemCount(): Int {
        // A null list gives zero rows, so bind is not called for it.
        return pageList?.size ?: 0
    }

    /**
     * Stores the given list itself, without copying it, and redraws all rows, because
     * notifyDataSetChanged reports no finer changes. Passing null empties the list.
     */
    fun updateData(list: ArrayList<PageInfo>?) {
        this.pageList = list
        notifyDataSetChanged()
    }

}
