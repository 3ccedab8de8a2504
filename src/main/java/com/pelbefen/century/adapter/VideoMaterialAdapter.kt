package com.pelbefen.century.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.pelbefen.century.R
import com.pelbefen.century.activity.VideoMaterialPlayActivity
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.model.MaterialInfo
import com.pelbefen.century.utils.DeviceUtil
import kotlinx.android.synthetic.main.item_video_view.view.*

class VideoMaterialAdapter(
    val context: Context,
    var materialList: ArrayList<MaterialInfo>? = null
) : RecyclerView.Adapter<VideoMaterialAdapter.VideoHolder>() {

    interface ShareListener {
        fun share(material: MaterialInfo, position: Int)
    }

    var shareListener: ShareListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_video_view, parent, false)
        val holder = VideoHolder(view)
        holder.itemView.setOnClickListener {
            // Position is read when the click happens, not captured at bind time, so it stays
            // right after items move. NO_POSITION is skipped because the item has no current place
            // in the data. LoadMoreRecycleView's header row comes first, so the entry sits at adapterPosition - 1.
            if (holder.adapterPosition != RecyclerView.NO_POSITION) {
                val info = materialList?.get(holder.adapterPosition - 1)
                // isEmpty treats a null info or null url as empty, so those cases show the toast
                // instead of opening the player.
                if (!TextUtils.isEmpty(info?.videoUrl)) {
                    VideoMaterialPlayActivity.open(context, info)
                } else {
                    ToastEx.show("未上传视频资源，尽情期待！")
                }
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: VideoHolder, position: Int) {
        holder.bind(position)
    }

    override fun getItemCount(): Int {
        return materialList?.size ?: 0
    }

    // Empties the list without notifying, unlike clearAndUpdateData. The caller has to notify, as
    // addData does.
    fun clearData() {
        materialList?.run {
            if (size > 0) {
                clear()
            }
        }
    }

    fun clearAndUpdateData() {
        materialList?.run {
            if (size > 0) {
                clear()
                notifyDataSetChanged()
            }
        }
    }

    // With no existing list, the passed list itself is kept, so later clear and addAll act on the
    // caller's list.
    fun addData(infos: ArrayList<MaterialInfo>) {
        if (materialList == null) {
            materialList = infos
        } else {
            materialList?.addAll(infos)
        }
        notifyDataSetChanged()
    }

    inner class VideoHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            // Half of the screen width minus the gap; the image height follows a fixed ratio to it
            val columnWidth =
                ((DeviceUtil.getScreenRealWidth(context) -
                        context.resources.getDimension(R.dimen.dp_15)) / 2).toInt()
            val layoutParams =
                itemView.video_image.layoutParams as RelativeLayout.LayoutParams
            // Example: a 1080 px wide screen with dp_15 at 45 px gives columnWidth = 517 and a height of
            // 779.
            layoutParams.height = (columnWidth * 1.5075377f).toInt()
            itemView.video_image.layoutParams = layoutParams
        }

        fun bind(position: Int) {
            materialList?.get(position)?.run {
                ImageUtil.setImage(
                    context,
                    null,
                    null,
                    itemView.video_image,
                    advertisingImage ?: "",
                    R.drawable.ic_default_audio
                )
                itemView.video_title.text = title
            }
        }
    }
}
