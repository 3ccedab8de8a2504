/*
 * Fills one course-style list row from a MaterialInfo: the stored avatar and nickname,
 * advertisingImage as the course picture, title and subtitle, the date part of enableTime and the
 * share button state. segment is accepted but not read.
 */
package com.pelbefen.century.adapter.viewholder.material

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelbefen.century.R
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.model.MaterialInfo
import com.pelbefen.century.widget.HYImageView

class OuterSoftHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Taken once from itemView when the holder is built and reused by every bind.
     */
    private val context = itemView.context

    fun bind(materialInfo: MaterialInfo?, segment: Int) {
        if (materialInfo == null) {
            return
        }

        val userAvatar = AndroidKit.getStringPreference("user_avatar", "")
        val userName = AndroidKit.getStringPreference("nick_name", "")
        // The avatar is requested even when the stored preference is empty, unlike the check made
        // in OuterCircleHolder.
        ImageUtil.setImage(context, null, null, itemView.findViewById<HYImageView>(R.id.user_logo),
            userAvatar, R.drawable.ic_girl)
        itemView.findViewById<TextView>(R.id.user_name).text = userName

        ImageUtil.setImage(context, null, null, itemView.findViewById<HYImageView>(R.id.course_logo),
            materialInfo.advertisingImage, R.drawable.ic_default_video)


        // Set visible again on every bind, so a recycled row never keeps a hidden divider.
        itemView.findViewById<View>(R.id.spilt_line).visibility = View.VISIBLE
        itemView.findViewById<TextView>(R.id.boss_course_name).text = materialInfo.title
        itemView.findViewById<TextView>(R.id.boss_course_content).text = materialInfo.subtitle
        // A null or empty enableTime leaves the date blank; otherwise only the text before the
        // first space is kept, e.g. "d t" shows "d", and a value without a space is shown whole.
        val enableTimeBuilder = StringBuilder()
        if (!TextUtils.isEmpty(materialInfo.enableTime)) {
            materialInfo.enableTime?.run {
                if (this.contains(" ")) {
                    val spilt = this.split(" ")
                    enableTimeBuilder.append(spilt[0])
                } else {
                    enableTimeBuilder.append(materialInfo.enableTime)
                }
            }

        }

        itemView.findViewById<TextView>(R.id.course_date).text = enableTimeBuilder.toString()

        // shareFlag 0 selects the button with the first label; any other value shows the second.
        itemView.findViewById<TextView>(R.id.one_click_share).isSelected = (materialInfo.shareFlag == 0)
        itemView.findViewById<TextView>(R.id.one_click_share).text = if (materialInfo.shareFlag == 0) "一键分享" else "已分享"
    }
}
