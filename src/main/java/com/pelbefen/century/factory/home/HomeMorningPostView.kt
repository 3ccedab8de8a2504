/*
 * Shows the morning-news item as a card whose ViewFlipper cycles through one two-line TextView per
 * detail entry. updateData stores the model and rebuilds the flipper's children, and a card click
 * opens the model's H5 page in WebActivity.
 */
package com.pelbefen.century.factory.home

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewFlipper
import com.pelbefen.century.R
import com.pelbefen.century.activity.WebActivity
import com.pelbefen.century.constant.Urls
import com.pelbefen.century.factory.HomeViewFactory
import com.pelbefen.century.model.MorningDetail
import com.pelbefen.century.net.RetTypes

/**
 * 首页早会
 */
class HomeMorningPostView : HomeViewFactory {
    private var viewFlipper: ViewFlipper? = null
    private var morningPostModel: RetTypes.Home.MorningPostModel? = null
    private var morningDetails: ArrayList<MorningDetail> = ArrayList()

    private var morningLl: LinearLayout? = null

    constructor(context: Context) : super(context) {}

    override fun getLayoutId(): Int {
        return R.layout.layout_morning_post
    }

    override fun initView(rootView: View?) {
        // Views are looked up from mRootView rather than the rootView parameter.
        viewFlipper = mRootView?.findViewById(R.id.viewFlipper)
        morningLl = mRootView?.findViewById(R.id.morning_ll)
        morningLl?.setOnClickListener {
            // Before the first updateData call there is no model and the click does nothing. After
            // that, the URL is the H5 base plus morningNews/ and the model id.
            if (morningPostModel != null) {
                WebActivity.open(context, Urls.BASE_URL_H5 + "morningNews/" + morningPostModel?.id)
            }
        }
    }

    fun updateData(model: RetTypes.Home.MorningPostModel) {
        morningPostModel = model
        // A null detail list still replaces the stored model but leaves the flipper's current
        // children and flipping untouched.
        if (model.morningNewsDetailList != null) {
            if (morningDetails.size > 0) {
                morningDetails.clear()
            }
            morningDetails.addAll(model.morningNewsDetailList)
            // Old children are removed before adding, so repeated updates replace the slides
            // instead of appending to them.
            viewFlipper?.removeAllViews()
            morningDetails.forEach {
                val tv = TextView(context)
                tv.text = it.detailContent
                tv.textSize = 12f
                tv.gravity = Gravity.CENTER_VERTICAL
                tv.maxLines = 2

                viewFlipper?.addView(tv, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            }
            viewFlipper?.startFlipping()
        }
    }
}
