/*
 * Shows a bottom-sheet dialog with one tab per entry in R.array.cache_names, each tied to a page
 * of VideoCachePageAdapter. The MediaModel passed to newInstance goes through the arguments bundle
 * into that adapter. The tab strip and the pager are linked, so tapping a tab or swiping a page
 * keeps both in step.
 */
package com.pelbefen.century.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.pelbefen.century.R
import com.pelbefen.century.adapter.VideoCachePageAdapter
import com.pelbefen.century.base.BaseDialog
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.utils.DeviceUtil

class VideoCacheDialog : BaseDialog(), TabLayout.OnTabSelectedListener {
    private var mAvailableSpaceView: TextView? = null
    private lateinit var vCachePager: ViewPager
    private lateinit var tabLayout: TabLayout

    private lateinit var cachePageAdapter: VideoCachePageAdapter// 视频缓存的pageAdapter

    private var mediaModel: RetTypes.Media.MediaModel? = null

    override fun initView() {
        if (mHelper != null) {
            // Reads the model that newInstance put under KEY_MODEL, before the adapter that needs
            // it is built.
            mediaModel = arguments?.getSerializable(KEY_MODEL) as RetTypes.Media.MediaModel
            mAvailableSpaceView = mHelper.getView(R.id.available_space) as TextView
            vCachePager = mHelper.getView(R.id.video_cache_pager) as ViewPager
            tabLayout = mHelper.getView(R.id.tab_layout) as TabLayout

            mHelper.setClick(R.id.all_cache_tv, View.OnClickListener {

            })//开始全部缓存

            mHelper.setClick(R.id.cache_manage_tv, View.OnClickListener {

            })//进入缓存管理

            //1.先根据类型创建对应有Tab
            val tabTexts = resources.getStringArray(R.array.cache_names)
            // Adds one tab per configured name, in array order.
            for (mTabText in tabTexts) {
                tabLayout.addTab(tabLayout.newTab().setText(mTabText))
            }

            //2.viewpager 准备
            cachePageAdapter = VideoCachePageAdapter(childFragmentManager, tabTexts, mediaModel)
            vCachePager.adapter = cachePageAdapter
            vCachePager.currentItem = 0//设置默认tab标签
            // 3.监听事件

            tabLayout.addOnTabSelectedListener(this)
            // Links tab taps and page swipes; at this point the library rebuilds the tabs from the
            // adapter's page titles.
            tabLayout.setupWithViewPager(vCachePager)
        }
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {

    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {

    }

    override fun onTabSelected(tab: TabLayout.Tab?) {

    }


    /**
     * Takes 73.6% of the screen height, e.g. a 2000 px screen gives 1472.
     */
    override fun windowHeight(): Int = (DeviceUtil.getScreenHeight(context) * 0.736f).toInt()


    override fun gravity(): Int = Gravity.BOTTOM

    companion object {
        const val KEY_MODEL = "model"

        /**
         * The model may be null, and it is stored as is under KEY_MODEL for initView to read.
         */
        @JvmStatic
        fun newInstance(model: RetTypes.Media.MediaModel?): VideoCacheDialog {
            return VideoCacheDialog().apply {
                arguments = Bundle().apply {
                    putSerializable(KEY_MODEL, model)
                }
            }
        }
    }

    override fun getDialogTag(): String = "javaClass"


    override fun getLayoutId(): Int = R.layout.fragment_video_cache
}
