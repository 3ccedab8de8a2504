/*
 * Shows a rank rule image loaded from the image string passed to newInstance, with a close button
 * that dismisses the dialog.
 */
package com.pelbefen.century.dialog

import android.os.Bundle
import android.widget.ImageView
import com.pelbefen.century.R
import com.pelbefen.century.base.BaseDialog
import com.pelbefen.century.image.ImageUtil

class RankRuleDialog : BaseDialog() {

    /**
     * Set in initView, and the !! below relies on image_iv existing in layout_rank_rule.
     */
    private var ruleImageView: ImageView? = null

    companion object {
        const val KEY_IMAGE = "image"

        @JvmStatic
        fun newInstance(image: String?) = RankRuleDialog().apply {
            arguments = Bundle().apply { putString(KEY_IMAGE, image) }
        }
    }

    override fun getDialogTag(): String = RankRuleDialog::class.java.simpleName

    override fun initView() {
        // This is null when newInstance got null, and ImageUtil receives it as is, together with
        // the ic_default_zy drawable.
        val image = arguments?.getString(KEY_IMAGE)
        ruleImageView = mHelper.getView<ImageView>(R.id.image_iv)
        ImageUtil.setImage(
            null, activity, null,
            ruleImageView!!,
            image,
            resources.getDrawable(R.drawable.ic_default_zy)
        )
        mHelper.setClick(R.id.close) { dismiss() }
    }

    override fun getLayoutId(): Int = R.layout.layout_rank_rule


}
