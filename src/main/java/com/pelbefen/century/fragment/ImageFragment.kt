/*
 * Shows one image at full resolution, scaled to the screen width, and may stamp a QR code in its
 * bottom-right corner. newInstance packs the arguments, and initView reads them back and starts a
 * Glide load. When the bitmap arrives, the view is resized and setComposeBitmap decides from the
 * compose type and position whether composeBitmap draws the code onto a copy. A tap on the image
 * or its container posts a ViewParams event.
 */
package com.pelbefen.century.fragment

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.text.TextUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.pelbefen.century.R
import com.pelbefen.century.base.BaseFragment
import com.pelbefen.century.constant.Urls
import com.pelbefen.century.model.ViewParams
import com.pelbefen.century.utils.DeviceUtil
import com.pelbefen.century.utils.EventBusUtil
import com.pelbefen.century.utils.QrCodeUtilEx

/**
 * 显示图片，并按需在右下角合成二维码
 */
class ImageFragment : BaseFragment() {
    private var imageUrl: String? = null
    private var composeType: Int? = null
    private var mPosition: Int? = null

    /**
     * Total image count, used to spot the last position when composeType is 1.
     */
    private var imageSize: Int = 0

    private lateinit var imageRoot: FrameLayout
    private lateinit var progressbar: ProgressBar
    private lateinit var imageView: ImageView

    private lateinit var qrImage: ImageView

    override fun init(savedInstanceState: Bundle?) {}

    override fun getLayoutId(): Int {
        return R.layout.fragment_image
    }

    override fun initView(savedInstanceState: Bundle?) {
        imageUrl = arguments?.getString(KEY_IMAGE_URL)
        mPosition = arguments?.getInt(KEY_POSITION)
        composeType = arguments?.getInt(KEY_COMPOSE)
        // newInstance always stores this key, with a default of 0.
        imageSize = arguments?.getInt(KEY_SIZE)!!

        viewHelper?.apply {
            imageView = getView(R.id.image)
            imageRoot = getView(R.id.image_container)
            progressbar = getView(R.id.progress_bar)

            qrImage = getView(R.id.qr_image)

            // Both the container and the image post the same event, so a tap on either area
            // behaves the same.
            setClick(R.id.image_container) {
                EventBusUtil.post(ViewParams())
            }
            setClick(R.id.image) {
                EventBusUtil.post(ViewParams())
            }
        }

        // With a null or empty URL nothing is loaded and the image view stays blank.
        if (!TextUtils.isEmpty(imageUrl)) {
            // SIZE_ORIGINAL keeps the source pixels, so the QR size and padding scale with the
            // real image width and not the view size.
            Glide.with(this)
                .asBitmap()
                .load(imageUrl)
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        val params = imageView.layoutParams as FrameLayout.LayoutParams
                        // The width-to-height ratio keeps the aspect. For example, 1080x1920 gives
                        // 0.5625, so a screen width of 1080 gives a height of 1920.
                        val f = resource.width / (resource.height * 1f)
                        params.width = DeviceUtil.getScreenWidth(context)
                        params.height = (params.width / f).toInt()
                        imageView.layoutParams = params
                        setComposeBitmap(resource)
                    }
                })
        }
    }

    private fun setComposeBitmap(resource: Bitmap) {
        // 生成二维码
        val qrCodeSize = (resource.width * 0.18666667f).toInt()

        //获取首页跳转URL
        val url = Urls.BASE_URL_H5 + "index/index-home"
        // The QR edge is about 18.7% of the image width, so a 1080-px image gets a 201-px code.
        val bitmap = QrCodeUtilEx.createQRCodeBitmap(url, qrCodeSize, qrCodeSize, "UTF-8", "H",
            "0", Color.BLACK, Color.WHITE, null, 0.2f)

        // With type 1, only the last image is composed: with size 5, only position 4 is. Types 0
        // and -1 never compose, and any other value always does.
        val composedBitmap = if (composeType == 1) {
            if (mPosition == imageSize - 1) {
                composeBitmap(resource, bitmap)
            } else {
                resource
            }
        } else {
            if (composeType == 0 || composeType == -1) {
                resource
            } else {
                composeBitmap(resource, bitmap)
            }
        }

        imageView.setImageBitmap(composedBitmap)
    }

    /**
     * 合成图片
     *
     * @param back  底图
     * @param front 前景
     * @return 合成图片
     */
    private fun composeBitmap(back: Bitmap, front: Bitmap): Bitmap {
        // Both paddings derive from the width. At 1080, they are 43.2 and 25.92, so a 201-px code
        // starts at x ≈ 835.8.
        val paddingX: Float = back.width * 0.04f
        val paddingY: Float = back.width * 0.024f

        //设置背景
        val resultBitmap = Bitmap.createBitmap(back.width, back.height, back.config)
        // The base image is drawn first and the code second, so the code sits on top.
        val canvas = Canvas(resultBitmap)
        val paint = Paint()
        canvas.drawBitmap(back, 0f, 0f, paint)

        canvas.drawBitmap(
            front,
            back.width - front.width - paddingX,
            back.height - front.height - paddingY,
            paint
        )
        return resultBitmap
    }


    companion object {
        /** 图片 URL */
        private const val KEY_IMAGE_URL = "url"

        /** 选择图片at 位置 */
        private const val KEY_POSITION = "position"

        /** 是否合成图片 */
        private const val KEY_COMPOSE = "compose"

        /** 图片总数 */
        private const val KEY_SIZE = "image_size"

        @JvmStatic
        fun newInstance(url: String, position: Int, compose: Int, size: Int = 0): ImageFragment {
            val fragment = ImageFragment()
            val bundle = Bundle()
            bundle.putString(KEY_IMAGE_URL, url)
            bundle.putInt(KEY_POSITION, position)
            bundle.putInt(KEY_COMPOSE, compose)
            bundle.putInt(KEY_SIZE, size)
            fragment.arguments = bundle
            return fragment
        }
    }
}
