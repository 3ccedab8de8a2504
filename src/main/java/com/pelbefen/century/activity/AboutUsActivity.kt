/*
 * Shows the about screen: it styles the toolbar to sit under the window insets, makes two rows
 * open web pages in WebActivity, and prints the app version with a leading v. Each row's click
 * goes through AntiShakeUtil, so rapid repeat taps are dropped.
 */
package com.pelbefen.century.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.pelbefen.century.R
import com.pelbefen.century.base.BaseActivity
import com.pelbefen.century.constant.Urls
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.helper.doOnApplyWindowInsets
import com.pelbefen.century.utils.AntiShakeUtil

import kotlinx.android.synthetic.main.activity_about_us.*

class AboutUsActivity : BaseActivity() {
    override fun init(savedInstanceState: Bundle?) {
        toolbar_ex.doOnApplyWindowInsets()
        toolbar_ex.setColorFilter(resources.getColor(R.color.black_03))
        toolbar_ex.setTitleSize(17)

        mHelper?.setClick(R.id.fl_user_policy, object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The listener looks the row up again through mHelper instead of using v, and the
                // !! throws if mHelper has no such view.
                mHelper?.getView<View>(R.id.fl_user_policy)!!.apply {
                    if (!AntiShakeUtil.isInvalidClick(this)) {
                        WebActivity.open(this@AboutUsActivity, Urls.URL_POLICY_USER)
                    }
                }
            }
        })

        mHelper?.setClick(R.id.fl_user_agreement, object : View.OnClickListener {
            override fun onClick(v: View?) {
                mHelper?.getView<View>(R.id.fl_user_agreement)!!.apply {
                    if (!AntiShakeUtil.isInvalidClick(this)) {
                        WebActivity.open(this@AboutUsActivity, Urls.URL_PRIVACY)
                    }
                }
            }
        })

        //版本号
        val versionName = AndroidKit.getVersionName()
        // The nullable cast leaves the label untouched if mHelper is null; a version name of 1.2.0
        // is shown as v1.2.0.
        versionView = mHelper?.getView(R.id.version_name) as TextView?
        versionView?.text = "v$versionName"
    }

    override fun getContentId(): Int  = R.layout.activity_about_us

    private var versionView: TextView? = null

}
