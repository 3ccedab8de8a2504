/*
 * Shows a titled image carousel on the home screen. initView styles the title and hides its "more"
 * view, sizes the carousel from the screen width, attaches ImageAdapter and a circle indicator,
 * and makes a tap open the tapped item's redirect URL. updateData then hands the items to the
 * carousel, and it only takes effect once initView has found the banner view.
 */
package com.pelbefen.century.factory.home

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout

import com.pelbefen.century.R
import com.pelbefen.century.adapter.ImageAdapter
import com.pelbefen.century.factory.HomeViewFactory
import com.pelbefen.century.helper.FunctionHelper
import com.pelbefen.century.model.PageInfo
import com.pelbefen.century.utils.DeviceUtil
import com.pelbefen.century.widget.HomeTitleView
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.listener.OnBannerListener

/*
    热门活动 Banner
 */
class HomeTitleBannerView(context: Context) : HomeViewFactory(context) {

    private var bannerPager: Banner<PageInfo, ImageAdapter>? = null
    private var imageAdapter: ImageAdapter? = null
    private var currentList: ArrayList<PageInfo> = ArrayList()
    private var mBannerTitleView: HomeTitleView? = null

    override fun initView(rootView: View?) {
        mBannerTitleView = rootView?.findViewById(R.id.banner_title)
        if (mBannerTitleView != null) {
            mBannerTitleView?.setTitle(context.resources.getString(R.string.offline_active_hot_sign), context.resources.getColor(R.color.black_33), 18f)
            mBannerTitleView?.setTitleTextStyle(0, Typeface.SERIF, true)
            mBannerTitleView?.moreView?.visibility = View.GONE
            mBannerTitleView?.setStressImageVisible(0)
            mBannerTitleView?.setBarLabelHide()
        }
        bannerPager = rootView?.findViewById(R.id.bannerPager)

        if (bannerPager != null) {
            val bannerWidth = DeviceUtil.getScreenWidth(context)
            // The cast requires the banner's parent to be a LinearLayout, and the layout params
            // must be set back for the new size and margins to apply.
            val bannerParam = bannerPager?.layoutParams as LinearLayout.LayoutParams

            // The height is 30% of the full screen width, e.g. 1080 px gives 324 px, while the
            // side margins narrow only the width.
            bannerParam.height = (bannerWidth * 0.30f).toInt()

            bannerParam.leftMargin = context.resources.getDimension(R.dimen.dp_10).toInt()
            bannerParam.rightMargin = context.resources.getDimension(R.dimen.dp_10).toInt()

            bannerPager!!.layoutParams = bannerParam

            imageAdapter = ImageAdapter(context)

            bannerPager!!.setAdapter(imageAdapter!!)

            bannerPager!!.setIndicator(CircleIndicator(context))

            bannerPager!!.setOnBannerListener(object : OnBannerListener<PageInfo?> {

                override fun OnBannerClick(data: PageInfo?, position: Int) {
                    if (data != null) {
                        // The URL is trimmed first, so a null, empty or whitespace-only
                        // redirectUrl makes the tap do nothing.
                        val redirectUrl = data.redirectUrl?.trim()
                        if (redirectUrl != null && !TextUtils.isEmpty(redirectUrl)) {
                            FunctionHelper.popSpecialPageByUrl(context, redirectUrl)
                        }
                    }
                }
            })
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.home_banner_title_view
    }

    fun updateData(data: ArrayList<PageInfo>?) {
        // The list is passed on unchanged, null included, with no check or copy here.
        bannerPager?.setDatas(data)
    }
}
