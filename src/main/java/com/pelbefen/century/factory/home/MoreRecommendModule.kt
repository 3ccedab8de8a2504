/*
 * Shows the home screen's paged more-recommended list: a header without a more link, a loading
 * row, and a vertical RecyclerView fed by QualityCourseAdapter. The caller toggles the loading row
 * with loadingContentVisible and hands each fetched page to updateData. updateData either resets
 * the list first or leaves earlier rows in place, depending on the page number. Both methods rely
 * on initView having assigned the views and adapter first.
 */
package com.pelbefen.century.factory.home

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelbefen.century.R
import com.pelbefen.century.adapter.QualityCourseAdapter
import com.pelbefen.century.factory.HomeViewFactory
import com.pelbefen.century.model.PageInfo
import com.pelbefen.century.widget.HomeTitleView

class MoreRecommendModule(context: Context) : HomeViewFactory(context) {

    private var mMoreTitleView: HomeTitleView? = null
    private var moreRv: RecyclerView? = null
    private var linearLayoutManager: LinearLayoutManager? = null
    private var mAdapter: QualityCourseAdapter? = null
    private var loadState: LinearLayout? = null
    override fun getLayoutId(): Int {
        return R.layout.layout_more_recommend
    }

    override fun initView(rootView: View?) {
        mMoreTitleView = rootView?.findViewById(R.id.home_more_title)
        mMoreTitleView?.apply {
            // The more link is hidden, so this header has no click action.
            this.moreView.visibility = View.GONE
            this.setTitle("更多推荐", this@MoreRecommendModule.context.resources.getColor(R.color.black_24), 18f)
            this.setTitleTextStyle(Typeface.BOLD)
            this.configLabel(R.drawable.ic_recommend)
        }
        loadState = rootView?.findViewById(R.id.load_state)
        moreRv = rootView?.findViewById(R.id.more_content_rv)
        moreRv?.apply {
            mAdapter = QualityCourseAdapter(this@MoreRecommendModule.context)
            linearLayoutManager = LinearLayoutManager(this@MoreRecommendModule.context, RecyclerView.VERTICAL, false)
            this.layoutManager = linearLayoutManager
            this.adapter = mAdapter
        }
    }

    fun loadingContentVisible(visible: Boolean) {
        // GONE rather than INVISIBLE, so the hidden loading row takes no space.
        loadState?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun updateData(pageList: ArrayList<PageInfo>, pageNum: Int) {
        println("TAG  MoreRecommendModule  updateData pageNum -- $pageNum")
        mAdapter?.let {
            // Pages 1 and 2 both count as a fresh load and drop the earlier rows before the swap.
            // For any other pageNum the old rows are not cleared first, so what swapData does with
            // them decides the result.
            if (pageNum == 2 || pageNum == 1) {
                it.clearDataNoUpdate()
            }
            it.swapData(pageList)
        }
    }
}
