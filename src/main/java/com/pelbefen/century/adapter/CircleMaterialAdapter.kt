/*
 * Shows a feed of material posts, each with the stored user avatar and nickname, a description, a
 * relative or plain date, a share button and a nested grid of images. Rows come from the
 * constructor list or from addData. Both binding and the share click handler read that same
 * materialList, so it is state shared between them. Share taps go to shareListener. Taps on a
 * nested image go out as a ViewParams event on the event bus.
 */
package com.pelbefen.century.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelbefen.century.R
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.model.MaterialInfo
import com.pelbefen.century.model.ViewParams
import com.pelbefen.century.utils.EventBusUtil
import com.pelbefen.century.utils.TimeUtil
import com.pelbefen.century.widget.HYImageView

class CircleMaterialAdapter(val context: Context, var materialList: ArrayList<MaterialInfo>? = null) :
    RecyclerView.Adapter<CircleMaterialAdapter.CircleHolder>() {
    /**
     * Receives share-button taps; while it is null, taps are ignored.
     */
    var shareListener: CircleShareListener? = null

    interface CircleShareListener {
        fun share(materialInfo: MaterialInfo?)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CircleHolder {
        val inflater = LayoutInflater.from(context)
        val holder = CircleHolder(inflater.inflate(R.layout.item_circle_view, parent, false))
        // The listener is attached once per holder at creation, so the item is looked up from the
        // holder's position at click time rather than captured at bind time.
        holder.itemView.findViewById<TextView>(R.id.one_click_share).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val materialInfo = materialList?.get(holder.adapterPosition - 1)
                shareListener?.share(materialInfo)
            }
        })
        return holder
    }

    override fun onBindViewHolder(holder: CircleHolder, position: Int) {
        holder.bind(position)
    }

    override fun getItemCount(): Int {
        return materialList?.size ?: 0
    }

    /**
     * Empties the list without notifying the adapter, so visible rows stay until a later notify
     * call such as the one in addData or clearAndUpdateData.
     */
    fun clearData() {
        if (materialList != null && materialList!!.size > 0) {
            materialList!!.clear()
        }
    }

    fun clearAndUpdateData() {
        if (materialList != null && materialList!!.size > 0) {
            materialList!!.clear()
        }
        notifyDataSetChanged()
    }

    /**
     * When no list exists yet, the adapter keeps the caller's list object itself, so later addData
     * calls append into that same list.
     */
    fun addData(infos: ArrayList<MaterialInfo>) {
        if (materialList == null) {
            materialList = infos
        } else {
            materialList!!.addAll(infos)
        }
        notifyDataSetChanged()
    }

    /**
     * Declared inner so bind can read the adapter's materialList and context.
     */
    inner class CircleHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(position: Int) {
            val materialInfo = materialList?.get(position) ?: return
            // Both preferences are read on every bind, so every row shows the same current avatar
            // and nickname rather than per-item values.
            val user_avatar = AndroidKit.getStringPreference("user_avatar", "")
            val nick_name = AndroidKit.getStringPreference("nick_name", "")
            // Only the last row hides its divider; with 5 items, position 4 gets GONE and
            // positions 0 to 3 stay VISIBLE.
            itemView.findViewById<View>(R.id.spilt_line).visibility =
                if (position == materialList!!.size - 1) View.GONE else View.VISIBLE
            // The avatar is loaded only when one is stored; the layout's own image stays otherwise.
            if (!TextUtils.isEmpty(user_avatar)) {
                ImageUtil.setImage(
                    context, null, null, itemView.findViewById(R.id.user_logo) as HYImageView, user_avatar, R.drawable.ic_girl
                )
            }
            itemView.findViewById<TextView>(R.id.title).text = materialInfo.description
            itemView.findViewById<TextView>(R.id.user_name).text = nick_name
            val enableTime = TimeUtil.date2long(materialInfo.enableTime)
            // A delta of "n" selects the fallback, which shows the part of createTime before its
            // first space; any other delta text is shown as is.
            itemView.findViewById<TextView>(R.id.date).text =
                if (TimeUtil.getDeltaDay(enableTime) == "n") {
                    materialInfo.createTime?.split(" ")?.get(0)
                } else {
                    TimeUtil.getDeltaDay(enableTime)
                }
            // A shareFlag of 0 marks the item as not yet shared, so the button is selected and
            // offers sharing; any other value shows the shared label.
            itemView.findViewById<TextView>(R.id.one_click_share).isSelected = (materialInfo.shareFlag == 0)
            itemView.findViewById<TextView>(R.id.one_click_share).text =
                if (materialInfo.shareFlag == 0) "一键分享" else "已分享"
            val layoutParams = itemView.findViewById<HYImageView>(R.id.user_logo).layoutParams as RelativeLayout.LayoutParams
            // Both branches set the margin and the label visibility because holders are recycled
            // and would otherwise keep the previous row's values.
            if (materialInfo.everyday == 1) {
                layoutParams.topMargin = context.resources.getDimension(R.dimen.dp_20).toInt()
                itemView.findViewById<ImageView>(R.id.corner_label).visibility = View.VISIBLE
            } else {
                layoutParams.topMargin = context.resources.getDimension(R.dimen.dp_15).toInt()
                itemView.findViewById<ImageView>(R.id.corner_label).visibility = View.GONE
            }
            itemView.findViewById<HYImageView>(R.id.user_logo).layoutParams = layoutParams
            val picList = getAdvertiseImage(materialInfo.advertisingImage)
            val recyclerView = itemView.findViewById<RecyclerView>(R.id.image_list)
            // The column count follows the image count: 1 image gives 1 column, 4 give a 2×2 grid,
            // and any other count uses 3 columns.
            recyclerView.layoutManager = GridLayoutManager(
                context,
                when (picList.size) {
                    1 -> 1
                    4 -> 2
                    else -> 3
                }
            )
            // A new layout manager and image adapter are built on every bind, so nothing from a
            // recycled row's grid carries over.
            val imageAdapter = CircleImageAdapter(context, picList, materialInfo.qrCodeType)
            imageAdapter.viewerListener = (object : CircleImageAdapter.PictureViewerListener {
                override fun viewPicture(position: Int, picList: List<String>) {
                    EventBusUtil.post(ViewParams(true, position, picList, materialInfo.qrCodeType))
                }
            })
            recyclerView.adapter = imageAdapter
        }

        /**
         * Null yields an empty list; otherwise the comma-separated field is split, and a value
         * with no comma becomes a single-entry list.
         */
        private fun getAdvertiseImage(advertisingImage: String?): List<String> {
            return if (advertisingImage == null) {
                listOf()
            } else {
                if (advertisingImage.contains(",")) {
                    advertisingImage.split(",")
                } else {
                    listOf(advertisingImage)
                }
            }
        }
    }
}
