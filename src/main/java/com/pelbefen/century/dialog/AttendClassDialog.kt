/*
 * Shows a promotional image whose URL comes from the arguments. Tapping it opens the presentation
 * web page, stores false under the canvass_pop preference and closes the dialog.
 */
package com.pelbefen.century.dialog

import android.os.Bundle
import android.widget.ImageView
import com.pelbefen.century.R
import com.pelbefen.century.activity.WebActivity
import com.pelbefen.century.base.BaseDialog
import com.pelbefen.century.constant.Urls
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.image.ImageUtil
import kotlin.jvm.JvmStatic

class AttendClassDialog : BaseDialog() {
    protected var imagUrl: String? = null

    override fun getDialogTag(): String = AttendClassDialog::class.java.name

    override fun initView() {
        imagUrl = arguments?.getString(KEY_IMAGE_URL)
        // A URL argument is required. The check is case sensitive, so a name ending in .GIF takes
        // the static-image path, while one ending in .gif goes to the GIF loader.
        var isGif : Boolean = imagUrl!!.endsWith(".gif")
        if (isGif) {
            // The GIF loader gets -1 where the static path passes the ic_default_video drawable.
            ImageUtil.setNetGifImage(context, null,
                    null, mHelper!!.getView<ImageView>(R.id.get_attend), imagUrl, -1)

        } else {
            ImageUtil.setImage(context, null,
                    null, mHelper!!.getView<ImageView>(R.id.get_attend), imagUrl,R.drawable.ic_default_video)
        }

        mHelper!!.setClick(R.id.get_attend, {
            WebActivity.open(context!!,Urls.URL_PRESENTATION + "?type=" + 2)
            // The preference is written after the page is launched and before dismiss, so it is
            // set every time the image is tapped.
            AndroidKit.setPreference(
                "canvass_pop",
                false
            )
            dismiss()
        })
    }

    override fun getLayoutId(): Int = R.layout.dialog_attend_class

    companion object {
        const val KEY_IMAGE_URL = "url"

        @JvmStatic
        fun newInstance(imageUrl: String): AttendClassDialog {
            var attendClassDialog = AttendClassDialog()
            attendClassDialog.arguments = Bundle().apply {
                putString(KEY_IMAGE_URL, imageUrl)
            }
            return attendClassDialog
        }
    }
}
