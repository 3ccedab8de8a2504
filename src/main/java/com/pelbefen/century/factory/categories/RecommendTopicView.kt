/*
 * Shows a recommended-topics section: a bold title without a more link, a grey divider and a
 * vertical list driven by GeneralAdapter. initView binds the views and sets up the list on each
 * createView call. updateThemeData then either shows all three with the new items or hides them.
 */
package com.pelbefen.century.factory.categories

import android.content.Context
import android.graphics.Typeface
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelbefen.century.R
import com.pelbefen.century.adapter.GeneralAdapter
import com.pelbefen.century.factory.HomeViewFactory
import com.pelbefen.century.factory.home.decoration.SpaceItemDecoration
import com.pelbefen.century.model.PageInfo
import com.pelbefen.century.widget.HomeTitleView

class RecommendTopicView(context: Context) : HomeViewFactory(context) {
    private var recommendTopicTitle: HomeTitleView? = null
    private var recommendRecyclerview: RecyclerView? = null
    private var generalAdapter: GeneralAdapter? = null
    private var grey_line: View? = null

    override fun getLayoutId() = R.layout.recommend_topic_view

    override fun initView(rootView: View?) {
        grey_line = rootView?.findViewById(R.id.grey_line)
        recommendTopicTitle = rootView?.findViewById(R.id.title_recommend_topic)
        recommendTopicTitle?.let {
            it.setTitle(context.resources.getString(R.string.recommend_topic), context.resources.getColor(R.color.black), 16f)
            it.setTitleTextStyle(Typeface.BOLD)
            it.setLabelLightVisible(false)
            // moreView is read without a safe call here, so it must not be null.
            it.moreView.visibility = View.GONE
        }

        // getRootView works here because createView stores mRootView before it calls initView.
        recommendRecyclerview = getRootView().findViewById(R.id.recommend_recyclerview)
        recommendRecyclerview?.let {
            // Vertical and not reversed, so items run from top to bottom in list order.
            val linearLayoutManager = androidx.recyclerview.widget.LinearLayoutManager(context, androidx.recyclerview.widget.LinearLayoutManager.VERTICAL, false)
            it.layoutManager = linearLayoutManager
            val spaceMap = hashMapOf<String, Int>().apply {
                // Only bottom spacing of dp_23 is given, passed by key to SpaceItemDecoration, so
                // items are separated vertically.
                this["bottom_decoration"] = context.resources.getDimension(R.dimen.dp_23).toInt()
            }
            val itemDecoration = SpaceItemDecoration(spaceMap)
            it.addItemDecoration(itemDecoration)
            generalAdapter = GeneralAdapter(context, true, true, false)
            it.adapter = generalAdapter
        }
    }

    fun updateThemeData(data: ArrayList<PageInfo>?) {
        if (data != null && data.size > 0) {
            recommendTopicTitle?.visibility = View.VISIBLE
            grey_line?.visibility = View.VISIBLE
            recommendRecyclerview?.visibility = View.VISIBLE
            // On every non-empty update, the adapter is cleared before the new list is handed to
            // swapData.
            generalAdapter?.clearData()
            generalAdapter?.swapData(data)
        } else {
            // On null or empty input, the title, divider and list are hidden and the adapter is
            // cleared, so no earlier data remains.
            recommendTopicTitle?.visibility = View.GONE
            grey_line?.visibility = View.GONE
            recommendRecyclerview?.visibility = View.GONE
            generalAdapter?.clearData()
        }
    }
}
