/*
 * Shows poster material images in a RecyclerView, each cell paired with a QR code bitmap that
 * encodes a fixed H5 home page address, and opens the share screen when a cell is tapped. The
 * adapter and its inner holders share the nullable materialList, which decides the item count and
 * which image each position loads. addData and the clear methods change that list in place, and
 * only some of them notify the view afterwards.
 */
package com.pelbefen.century.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.pelbefen.century.R
import com.pelbefen.century.activity.PostShareActivity
import com.pelbefen.century.constant.Urls
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.model.MaterialInfo
import com.pelbefen.century.utils.DeviceUtil
import com.pelbefen.century.utils.QrCodeUtilEx

class PostMaterialAdapter(val context: Context, var materialList: ArrayList<MaterialInfo>? = null) :
    RecyclerView.Adapter<PostMaterialAdapter.PostHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PostHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_post_view, parent, false)
        val holder = PostHolder(view)
        holder.itemView.setOnClickListener {
            materialList?.let {
                // The whole list is handed over with an index one below the holder's current
                // adapter position.
                PostShareActivity.open(context, holder.adapterPosition - 1, it)
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: PostHolder, position: Int) {
        holder.bind(position)
    }

    override fun getItemCount(): Int {
        return materialList?.size ?: 0
    }

    /**
     * Empties the list without notifying, so the caller must trigger a refresh before the
     * RecyclerView next lays out.
     */
    fun clearData() {
        if ((materialList?.size ?: 0) > 0) materialList?.clear()
    }

    fun clearAndUpdateData() {
        if ((materialList?.size ?: 0) > 0) materialList?.clear()
        notifyDataSetChanged()
    }

    fun addData(infos: ArrayList<MaterialInfo>) {
        if (materialList == null) {
            // The caller's list object itself becomes the backing list, so later clears here also
            // empty it.
            materialList = infos
        } else {
            materialList?.addAll(infos)
        }
        notifyDataSetChanged()
    }

    inner class PostHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // Two posters per row; height keeps the 171:311 poster ratio
            val width = ((DeviceUtil.getScreenWidth(context) - context.resources.getDimension(R.dimen.dp_33)) / 2).toInt()
            val layoutParams = itemView.findViewById<ImageView>(R.id.post_image).layoutParams as FrameLayout.LayoutParams
            layoutParams.width = width
            // With a width of 342 px, 342 × 311 / 171 gives a height of 622 px.
            layoutParams.height = (width * 311 / 171.0f).toInt()
            itemView.findViewById<ImageView>(R.id.post_image).layoutParams = layoutParams
        }

        fun bind(position: Int) {
            materialList?.get(position)?.let {
                ImageUtil.setImage(
                    context,
                    null,
                    null,
                    itemView.findViewById(R.id.post_image),
                    it.advertisingImage,
                    R.drawable.ic_default_video
                )
            }
            // Converts 58 dp to pixels, so a density of 3 gives a 174 × 174 px bitmap.
            val size = (58 * DeviceUtil.getDensity(context)).toInt()
            // A new bitmap with identical content is generated on every bind, using QR error
            // correction level H.
            val qrCode = QrCodeUtilEx.createQRCodeBitmap(
                Urls.BASE_URL_H5 + "index/index-home",
                size,
                size,
                "UTF-8",
                "H",
                "0",
                Color.BLACK,
                Color.WHITE,
                null,
                0.2f
            )
            itemView.findViewById<ImageView>(R.id.qr_code).setImageBitmap(qrCode)
        }
    }
}
