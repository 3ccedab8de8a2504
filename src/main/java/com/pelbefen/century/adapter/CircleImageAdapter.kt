/*
 * Shows a list of image URLs in a RecyclerView: each holder loads its URL as a bitmap with Glide
 * and then sizes the item by mode. In circle mode, several images become equal squares 23% of the
 * screen width wide, while a single image is sized from its own aspect ratio and, unless
 * composeType is 0, gets a QR code drawn into its lower-right corner. In non-circle mode each
 * image takes a third of the screen width less a margin, at a fixed height ratio. Tapping an item
 * hands its position and the whole list to viewerListener. Each holder remembers its last bound
 * URL so that late Glide results for a recycled holder are dropped.
 */
package com.pelbefen.century.adapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.pelbefen.century.R
import com.pelbefen.century.constant.Urls
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.utils.DeviceUtil
import com.pelbefen.century.utils.QrCodeUtilEx
import com.pelbefen.century.widget.HYImageView

class CircleImageAdapter(
    val context: Context,
    var images: List<String>? = null,
    var composeType: Int = -1,
    var isCircle: Boolean = true
) :
    RecyclerView.Adapter<CircleImageAdapter.ImageHolder>() {

    var viewerListener: PictureViewerListener? = null

    /**
     * Draws backBitmap at the origin, then frontBitmap with its bottom-right corner inset from the
     * back's corner; both insets scale with the back's width. Example: a back 1000 px wide and a
     * front 187 px wide give x=40, y=24, so the front's left edge lands at 1000-187-40=773. The
     * result has the back's size and config.
     */
    private fun composeBitmap(backBitmap: Bitmap, frontBitmap: Bitmap): Bitmap {
        val x = backBitmap.width * 0.04f
        val y = backBitmap.width * 0.024f
        //以上是特意在右下角预留少许边距
        val bitmap = Bitmap.createBitmap(backBitmap.width, backBitmap.height, backBitmap.config)

        val canvas = Canvas(bitmap)
        val paint = Paint()
        canvas.drawBitmap(backBitmap, 0f, 0f, paint)
        canvas.drawBitmap(frontBitmap, backBitmap.width - frontBitmap.width - x, backBitmap.height - frontBitmap.height - y, paint)
        return bitmap
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_image_view, parent, false)
        val imageHolder = ImageHolder(itemView)
        // The listener is attached once per holder and reads adapterPosition at click time, so it
        // reports the holder's current position rather than the one it was created for; nothing
        // happens without a listener or with an empty list.
        imageHolder.itemView.setOnClickListener {
            if (viewerListener != null) {
                if (images != null && images!!.size > 0) {
                    viewerListener!!.viewPicture(
                        imageHolder.adapterPosition, images!!)
                }
            }
        }
        return imageHolder
    }

    override fun onBindViewHolder(holder: ImageHolder, position: Int) {
        holder.bind(position)
    }

    override fun getItemCount(): Int {
        return if (images != null) {
            images!!.size
        } else {
            0
        }
    }

    /**
     * Replaces the list reference and redraws every item; null leaves the adapter with zero items.
     */
    fun addData(imagesList: List<String>?) {
        this.images = imagesList
        notifyDataSetChanged()
    }


    inner class ImageHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Read once per holder; lp is a single LayoutParams object that every bind mutates and
         * then reassigns to the view.
         */
        val screenWidth = DeviceUtil.getScreenWidth(context)
        val lp: FrameLayout.LayoutParams = itemView.findViewById<HYImageView>(R.id.notice_image).layoutParams as FrameLayout.LayoutParams
        /**
         * Set before the async load so onResourceReady can tell whether the holder was rebound
         * meanwhile.
         */
        private var boundUrl: String? = null
        fun bind(position: Int) {
            val s = images?.get(position)
            boundUrl = s
            // A null or empty URL starts no load, so the views keep whatever an earlier bind left
            // in them.
            if (!TextUtils.isEmpty(s)) {
                //布局的宽度是 width 高度的1.48倍
                Glide.with(context).asBitmap().load(s).into(
                    object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?
                        ) {
                            // Drops a bitmap for a URL this holder no longer shows; two positions
                            // with the same URL still pass this check.
                            if (boundUrl != s) return
                            if (isCircle) {
                                setCircleInfo(resource, s)
                            } else {
                                setEquityInfo(resource, s)
                            }
                        }
                    }
                )
            }
        }

        private fun setEquityInfo(
            resource: Bitmap,
            s: String?
        ) {
            itemView.findViewById<ImageView>(R.id.qr_code).visibility = View.GONE
            itemView.findViewById<HYImageView>(R.id.notice_image).scaleType =
                ImageView.ScaleType.CENTER_CROP
            // Example: a 1080 px screen with dp_66 resolving to 198 px gives (1080-198)/3=294 px
            // wide and 294*0.67241377≈197 px high.
            val picWidth = (screenWidth - context.resources.getDimension(R.dimen.dp_66)) / 3
            lp.width = picWidth.toInt()
            lp.height = (picWidth * 0.67241377f).toInt()
            itemView.findViewById<HYImageView>(R.id.notice_image).layoutParams = lp
            itemView.findViewById<HYImageView>(R.id.notice_image)
                .setCornerRadius(context.resources.getDimension(R.dimen.dp_2).toInt())
            // The image is loaded again through ImageUtil rather than taken from the bitmap Glide
            // delivered.
            ImageUtil.setImage(
                context, null, null,
                itemView.findViewById(R.id.notice_image), s, R.drawable.ic_default_audio
            )
        }

        /**
         * 圈子的相关信息
         */
        private fun setCircleInfo(
            resource: Bitmap,
            s: String?
        ) {
            // itemCount is the adapter's count, reachable because ImageHolder is an inner class.
            if (itemCount > 1) {
                itemView.findViewById<ImageView>(R.id.qr_code).visibility = View.GONE
                itemView.findViewById<HYImageView>(R.id.notice_image).scaleType =
                    ImageView.ScaleType.CENTER_CROP
                lp.height = (screenWidth * 0.23f).toInt()
                lp.width = (screenWidth * 0.23f).toInt()
            } else {
                itemView.findViewById<ImageView>(R.id.qr_code).visibility = View.VISIBLE
                itemView.findViewById<HYImageView>(R.id.notice_image).scaleType =
                    ImageView.ScaleType.FIT_XY
                // Example on a 1080 px screen: a 600x900 bitmap gives ratio 0.667, so it is 388 px
                // wide and 583 px high; a 1200x800 bitmap gives ratio 1.5, so it is 669 px wide
                // and 446 px high.
                val ratio = resource.width / (resource.height * 1.0f)
                if (ratio < 1) {
                    lp.width = (screenWidth * 0.36f).toInt()
                    lp.height = (screenWidth * 0.36f / ratio).toInt()
                } else {
                    lp.width = (screenWidth * 0.62f).toInt()
                    lp.height = (screenWidth * 0.62f / ratio).toInt()
                }
            }
            itemView.findViewById<HYImageView>(R.id.notice_image).layoutParams = lp
            if (itemCount > 1) {
                ImageUtil.setImage(
                    context,
                    null,
                    null,
                    itemView.findViewById<HYImageView>(R.id.notice_image),
                    s,
                    R.drawable.ic_default_zy
                )
            } else {
                // Only 0 shows the raw bitmap; any other value, including the default -1, adds the
                // QR code.
                if (composeType == 0) {
                    itemView.findViewById<HYImageView>(R.id.notice_image)
                        .setImageBitmap(resource)
                } else {
                    // The QR side is about 18.7% of the bitmap width, so a 750 px image gets a 140
                    // px square code.
                    val size: Int = (resource.width * 0.18666667f).toInt()
                    val qrBitmap = QrCodeUtilEx.createQRCodeBitmap(
                        Urls.BASE_URL_H5 + "index/index-home", size, size,
                        "UTF-8", "H", "0", Color.BLACK, Color.WHITE, null, 0.2f
                    )
                    val resultBitmap = composeBitmap(resource, qrBitmap)
                    itemView.findViewById<HYImageView>(R.id.notice_image)
                        .setImageBitmap(resultBitmap)
                }
            }
        }
    }
/**
 * Nested inside the adapter; callers implement it to open a viewer for the tapped image.
 */
interface PictureViewerListener {
    fun viewPicture(position: Int, picList:List<String>)
}

}
