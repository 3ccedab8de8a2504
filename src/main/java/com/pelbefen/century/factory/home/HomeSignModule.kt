/*
 * Sets up an offline-activity block for the home screen. initView finds the title, image and text
 * views in its layout, titles the header, and makes this object the sign-now button's click
 * listener. No method here fills the activity image or texts, and the view fields are public vars.
 */
package com.pelbefen.century.factory.home

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.pelbefen.century.R
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.factory.HomeViewFactory
import com.pelbefen.century.widget.HomeTitleView

/**
 * 首页线下活动
 */
class HomeSignModule(context: Context) : HomeViewFactory(context), View.OnClickListener {

    var mSignTitleView: HomeTitleView? = null
    var mActiveImage: ImageView? = null
    var mActiveTitle: TextView? = null
    var mActiveSubtitle: TextView? = null
    var mActiveState: TextView? = null
    var mSignNow: TextView? = null

    override fun initView(rootView: View?) {

        mSignTitleView = rootView?.findViewById(R.id.sign_title_view)
        mSignTitleView?.apply {
            setTitle("线下活动")
        }
        // The !! throws if rootView or the title view is missing, unlike the null-safe lookups
        // around it.
        mSignTitleView?.moreView!!.setOnClickListener {

        }
        mActiveImage = rootView?.findViewById(R.id.active_iv)
        mActiveTitle = rootView?.findViewById(R.id.active_title)
        mActiveSubtitle = rootView?.findViewById(R.id.active_subtitle)
        mActiveState = rootView?.findViewById(R.id.active_state)
        mSignNow = rootView?.findViewById(R.id.sign_now)
        mSignNow?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Every sign-now tap shows the same fixed toast and starts nothing else.
        ToastEx.show("此功能未开通")
    }

    override fun getLayoutId(): Int {
        return R.layout.home_sign_module_view
    }
}
