/*
 * Builds the home screen's quality-course block, made of a HomeTitleView header and a vertical
 * RecyclerView backed by QualityCourseAdapter. It overrides the HomeViewFactory hooks for the
 * layout id and view setup. initView must run before updateData, because the adapter reference is
 * only assigned there and every later call on it is null-safe.
 */
package com.pelbefen.century.factory.home

import android.content.Context
import android.graphics.Typeface
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelbefen.century.R
import com.pelbefen.century.activity.AllCategoriesActivity
import com.pelbefen.century.adapter.QualityCourseAdapter
import com.pelbefen.century.factory.HomeViewFactory
import com.pelbefen.century.model.PageInfo
import com.pelbefen.century.widget.HomeTitleView

class HomeQualityModule(context: Context) : HomeViewFactory(context) {

    private var mCaseTitleView: HomeTitleView? = null //案例
    private var mCaseRecyclerView: RecyclerView? = null
    private var mAdapter: QualityCourseAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.home_quality_module_view
    }

    override fun initView(rootView: View?) {
        mCaseTitleView = rootView?.findViewById(R.id.case_title_view)
        mCaseTitleView?.apply {
            this.setTitle(this@HomeQualityModule.context.resources.getString(R.string.quality_course), this@HomeQualityModule.context.resources.getColor(R.color.black_44), 18f)
            // The header's more view opens AllCategoriesActivity with the quality-course category
            // key and the all-labels filter.
            this.moreView.setOnClickListener { AllCategoriesActivity.openToType(this@HomeQualityModule.context, "categories_quality_course", AllCategoriesActivity.LABEL_ALL) }
            this.setTitleTextStyle(Typeface.BOLD)
            this.configLabel(R.drawable.icon_quality)
        }
        mCaseRecyclerView = rootView?.findViewById(R.id.case_recyclerView)
        mCaseRecyclerView?.apply {
            val layoutManager = LinearLayoutManager(this@HomeQualityModule.context, RecyclerView.VERTICAL, false)
            this.layoutManager = layoutManager
            // The adapter is kept in a field so that updateData can refill it later.
            mAdapter = QualityCourseAdapter(this@HomeQualityModule.context!!)
            this.adapter = mAdapter
        }
    }

    fun updateData(data: java.util.ArrayList<PageInfo>) {
        // A non-empty list clears the old rows without a refresh and then swaps in the new ones.
        // An empty list only hides the title and leaves the adapter's rows as they were.
        if (data.size > 0) {
            mAdapter?.clearDataNoUpdate()
            mCaseTitleView?.visibility = View.VISIBLE
            mAdapter?.swapData(data)
        } else {
            mCaseTitleView?.visibility = View.GONE
        }
    }

}
