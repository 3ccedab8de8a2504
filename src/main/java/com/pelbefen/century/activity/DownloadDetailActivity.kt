/*
 * Sets up the download detail screen with no list or data loading: its init only adjusts the
 * toolbar for window insets and sets its colour filter, title size and title.
 */
package com.pelbefen.century.activity

import android.os.Bundle
import com.pelbefen.century.R
import com.pelbefen.century.base.BaseActivity
import com.pelbefen.century.helper.doOnApplyWindowInsets
import kotlinx.android.synthetic.main.activity_download_detail.*

class DownloadDetailActivity: BaseActivity() {
    override fun getContentId(): Int = R.layout.activity_download_detail

    override fun init(savedInstanceState: Bundle?) {
        doOnApplyWindowInsets(toolbar_ex)
        // The colour comes from R.color.black_03 through the resources getColor call.
        toolbar_ex.setColorFilter(resources.getColor(R.color.black_03))
        toolbar_ex.setTitleSize(17)
        toolbar_ex.setTitle("详情")
    }
}
