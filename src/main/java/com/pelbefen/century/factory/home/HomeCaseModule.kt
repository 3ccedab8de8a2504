/*
 * Builds a home-screen section from a title bar and a vertical list of PageInfo items. initView
 * finds both views, makes the title's more link open the all-categories screen with the
 * quality-course type, and attaches a QualityCourseAdapter. updateData then feeds that adapter.
 * initView must run before updateData, or its null-safe calls find no views and do nothing.
 */
package com.pelbefen.century.factory.home

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelbefen.century.R
import com.pelbefen.century.activity.AllCategoriesActivity
import com.pelbefen.century.adapter.QualityCourseAdapter
import com.pelbefen.century.factory.HomeViewFactory
import com.pelbefen.century.model.PageInfo
import com.pelbefen.century.widget.HomeTitleView

/**
 * 精选案例
 */
class HomeCaseModule(context: Context) : HomeViewFactory(context) {

    private var mCaseTitleView: HomeTitleView? = null
    private var mCaseRecyclerView: RecyclerView? = null
    private var mAdapter: QualityCourseAdapter? = null

    override fun initView(rootView: View?) {
        mCaseTitleView = rootView?.findViewById(R.id.case_title_view)
        mCaseTitleView?.setTitle(context.resources.getString(R.string.quality_course),
                context.resources.getColor(R.color.black_44), 17F)
        mCaseTitleView?.moreView!!.setOnClickListener {
            AllCategoriesActivity.openToType(context, "categories_quality_course", AllCategoriesActivity.LABEL_ALL)
        }
        // The title starts hidden, and updateData shows it only after receiving at least one item.
        mCaseTitleView?.setVisibility(View.GONE)

        mCaseRecyclerView = rootView?.findViewById(R.id.case_recyclerView)
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        mCaseRecyclerView?.layoutManager = layoutManager
        mAdapter = QualityCourseAdapter(context!!)
        mCaseRecyclerView?.adapter = mAdapter
    }

    override fun getLayoutId(): Int {
        return R.layout.home_case_module_view
    }

    /**
     * A non-empty list clears the adapter and swaps in the new items, then shows the title. An
     * empty list only hides the title and leaves the adapter's rows as they were.
     */
    fun updateData(data: ArrayList<PageInfo>) {
        if (data.size > 0) {
            mAdapter?.clearData()
            mCaseTitleView?.setVisibility(View.VISIBLE)
            mAdapter?.swapData(data)
        } else {
            mCaseTitleView?.setVisibility(View.GONE)
        }
    }
}
