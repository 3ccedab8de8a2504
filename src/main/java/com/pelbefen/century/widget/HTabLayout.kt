/*
 * Draws a two-tab header with a sliding bar under it and keeps the selected tab, the bar and an
 * optional ViewPager in step. A tap runs through onClick to selectedEnable, then the
 * tabSelectedListener, then an animated bar move. Paging runs through
 * HTabLayoutPageChangeListener, which moves the bar on each scroll frame and calls selectedEnable
 * when a page is selected. Tab positions are 0 and 1.
 */
package com.pelbefen.century.widget

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.pelbefen.century.R
import com.pelbefen.century.utils.DeviceUtil

import java.lang.ref.WeakReference

class HTabLayout : RelativeLayout, View.OnClickListener {

    private var mTabOne: TextView? = null
    private var mTabTwo: TextView? = null
    private var mScrollBar: View? = null

    private var viewPager: ViewPager? = null

    private var pageChangeListener: HTabLayoutPageChangeListener? = null

    var tabSelectedListener: OnTabSelectedListener? = null

    /**
     * How far the bar moves per tab, in pixels. It is half the screen width, set in initView.
     */
    private var fixedOffset = 0


    constructor(context: Context) : super(context) {
        initView(LayoutInflater.from(context).inflate(R.layout.layout_tab_view, this, true))
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        initView(LayoutInflater.from(context).inflate(R.layout.layout_tab_view, this, true))
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int)
            : super(context, attrs, defStyle) {
        initView(LayoutInflater.from(context).inflate(R.layout.layout_tab_view, this, true))
    }

    /**
     * Uses the screen width, not this view's width, so the bar fits the tabs only when the view
     * spans the screen. On a 1080 px screen the bar is 540 px wide and fixedOffset is 540. Tab one
     * starts selected, which matches the bar's start at translationX 0.
     */
    private fun initView(view: View?) {
        mTabOne = view?.findViewById(R.id.tab_one)
        mTabOne?.setOnClickListener(this)
        mTabOne?.isSelected = true

        mTabTwo = view?.findViewById(R.id.tab_two)
        mTabTwo?.setOnClickListener(this)

        mScrollBar = view?.findViewById(R.id.scroll_bar)

        val width: Int = DeviceUtil.getScreenWidth (context)
        var lp: ViewGroup.LayoutParams? = mScrollBar?.getLayoutParams()
        if (lp != null) {
            lp.width = width / 2
        }
        mScrollBar?.setLayoutParams(lp)
        fixedOffset = width / 2
    }

    /**
     * Any view other than the two tabs falls back to position 0. The listener hears only taps, not
     * paging.
     */
    override fun onClick(v: View?) {
        var position = 0
        when (v?.id) {
            R.id.tab_one -> position = 0
            R.id.tab_two -> position = 1
        }
        selectedEnable(position)
        tabSelectedListener?.tabSelect(position)
        mScrollBar?.animate()?.translationX(position * fixedOffset.toFloat())
    }

    /**
     * The same listener is reused. It is detached from the previous pager before it is attached to
     * the new one, so the old pager stops driving this view.
     */
    fun setUpViewPager(pager: ViewPager) {
        if (this.viewPager != null && pageChangeListener != null) this.viewPager!!.removeOnPageChangeListener(this.pageChangeListener!!)
        this.viewPager = pager
        if (pageChangeListener == null) {
            pageChangeListener = HTabLayoutPageChangeListener(this)
        }
        this.viewPager?.let {
            it.addOnPageChangeListener(pageChangeListener!!)
        }
    }

    /**
     * Position 0 with offset 0.5 on a 1080 px screen gives (0 + 0.5) * 540 = 270 px.
     * positionOffsetPixels is not used.
     */
    fun scrollBarByPage(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        val translationX = (position + positionOffset) * fixedOffset
        mScrollBar?.translationX = translationX
    }

    /**
     * Below Lollipop the selected tab is also set to 14 sp and the other to 13 sp. Positions other
     * than 0 and 1 change nothing.
     */
    fun selectedEnable(position: Int) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            when (position) {
                0 -> {
                    mTabOne?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F)
                    mTabTwo?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13F)
                }
                1 -> {
                    mTabOne?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13F)
                    mTabTwo?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F)
                }
            }
        }
        when (position) {
            0 -> {
                mTabOne?.isSelected = true
                mTabTwo?.isSelected = false
            }
            1 -> {
                mTabOne?.isSelected = false
                mTabTwo?.isSelected = true
            }
        }
    }

    interface OnTabSelectedListener {
        fun tabSelect(position: Int)
    }

    inner class HTabLayoutPageChangeListener : ViewPager.OnPageChangeListener {
        var tabLayoutRef: WeakReference<HTabLayout>? = null
        constructor (tabLayout: HTabLayout) {
            tabLayoutRef = WeakReference(tabLayout)
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            tabLayoutRef?.get()?.scrollBarByPage(position, positionOffset, positionOffsetPixels)
        }

        override fun onPageScrollStateChanged(state: Int) {
        }

        override fun onPageSelected(position: Int) {
            tabLayoutRef?.get()?.selectedEnable(position)
        }
    }
}
