/*
 * Fills one list row from a MaterialInfo: the signed-in user's avatar and nickname from stored
 * preferences, the description, a date label, the share button state and a grid of advertising
 * images. The date is a relative-day label from TimeUtil, or the creation date when that label is
 * "n". The comma-separated image string becomes a list, which sets the grid's column count and
 * feeds a new CircleImageAdapter. Tapping a picture posts a ViewParams event through EventBusUtil,
 * so the viewer is opened elsewhere.
 */
package com.pelbefen.century.adapter.viewholder.material

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelbefen.century.R
import com.pelbefen.century.adapter.CircleImageAdapter
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.model.MaterialInfo
import com.pelbefen.century.model.ViewParams
import com.pelbefen.century.utils.EventBusUtil
import com.pelbefen.century.utils.TimeUtil
import com.pelbefen.century.widget.HYImageView

class OuterCircleHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(materialInfo: MaterialInfo?) {
        // A null item returns before any view is touched, so a recycled row keeps the content of
        // its previous binding.
        materialInfo ?: return

        val userAvatar = AndroidKit.getStringPreference("user_avatar", "")
        val userName = AndroidKit.getStringPreference("nick_name", "")
        // With no stored avatar, only the avatar image is skipped; the rest of the row still binds.
        // user avatar and name
        if (!TextUtils.isEmpty(userAvatar))
            ImageUtil.setImage(itemView.context, null, null,
                    itemView.findViewById<HYImageView>(R.id.user_logo), userAvatar, R.drawable.ic_girl)
        itemView.findViewById<TextView>(R.id.title).text = materialInfo.description
        itemView.findViewById<TextView>(R.id.user_name).text = userName
        val enableTimeLong = TimeUtil.date2long(materialInfo.enableTime)
        // getDeltaDay runs twice on the same value. For "n", createTime is cut at its first space
        // and only the text before it is shown, e.g. "d t" shows "d"; a null createTime leaves the
        // label empty.
        itemView.findViewById<TextView>(R.id.date).text = if (TimeUtil.getDeltaDay(enableTimeLong) == "n")
            materialInfo.createTime?.split(" ")?.get(0)
        else
            TimeUtil.getDeltaDay(enableTimeLong)
        // shareFlag 0 selects the button and shows the first label; any other value, null
        // included, shows the second.
        itemView.findViewById<TextView>(R.id.one_click_share).isSelected = (materialInfo.shareFlag == 0)
        itemView.findViewById<TextView>(R.id.one_click_share).text = if (materialInfo.shareFlag == 0) "一键分享" else "已分享"
        // load advertising image
        val resultList = getAdvertiseImage(materialInfo.advertisingImage)
        val advertiseImageRv = itemView.findViewById<RecyclerView>(R.id.image_list)
        // One image gets one column, four images get a 2×2 grid, and every other count, including
        // zero, gets three columns.
        advertiseImageRv.layoutManager = GridLayoutManager(itemView.context, when (resultList.size) {
            1 -> 1
            4 -> 2
            else -> 3
        })
        val adapter = CircleImageAdapter(itemView.context, resultList, materialInfo.qrCodeType)
        adapter.viewerListener = object : CircleImageAdapter.PictureViewerListener {
            override fun viewPicture(position: Int, picList: List<String>) {
                // The event carries the tapped position, the full picture list and the item's
                // qrCodeType.
                EventBusUtil.post(ViewParams(true, position, picList, materialInfo.qrCodeType))
            }
        }
        advertiseImageRv.adapter = adapter
    }

    /**
     * A null string gives an empty list, "a" gives ["a"] and "a,b" gives ["a", "b"]; an empty
     * string gives a single empty entry.
     */
    private fun getAdvertiseImage(advertisingImage: String?): List<String> {
        return advertisingImage?.run {
            if (this.contains(","))
                advertisingImage.split(",")
            else
                listOf(advertisingImage)
        } ?: emptyList()
    }

}
