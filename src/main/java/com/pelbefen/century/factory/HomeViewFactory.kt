/*
 * Base for home-screen sections: createView inflates the subclass's layout only once and keeps it
 * in mRootView, but runs initView on every call, so repeated calls bind views again on the same
 * root. getRootView throws until createView has run.
 */
package com.pelbefen.century.factory

import android.content.Context
import android.view.LayoutInflater
import android.view.View

abstract class HomeViewFactory(val context: Context) {

    var mRootView: View? = null

    fun createView(): View? {
        if (mRootView == null) {
            mRootView = LayoutInflater.from(context).inflate(getLayoutId(), null)
        }
        initView(mRootView)
        return mRootView
    }

    abstract fun getLayoutId():Int

    abstract fun initView(rootView: View?)

    fun getRootView() = mRootView!!

}
