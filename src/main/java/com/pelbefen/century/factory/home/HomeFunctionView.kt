/*
 * Builds a home-page section with two lists: a fixed five-column grid of function entries, and a
 * horizontal label list whose scrolling slides an indicator bar. initView must run first, because
 * it finds the views, wires both adapters and attaches the scroll listener. updateData then fills
 * the label adapter and, after a delay, measures the label row to set scrollTotalDx. scrollTotalDx
 * is the scroll distance that maps to the bar's full travel of the dp_14 margin. The listener
 * keeps overXScroll as the running sum of dx and turns it into the bar's translation.
 */
package com.pelbefen.century.factory.home

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelbefen.century.R
import com.pelbefen.century.adapter.FunctionAdapter
import com.pelbefen.century.factory.HomeViewFactory
import com.pelbefen.century.factory.home.decoration.SpaceItemDecoration
import com.pelbefen.century.factory.home.item.FunctionItem
import com.pelbefen.century.model.LabelInfo
import com.pelbefen.century.utils.DeviceUtil

class HomeFunctionView constructor(context: Context) : HomeViewFactory(context) {
    private var recyclerView: RecyclerView? = null
    private var linearLayoutManager: LinearLayoutManager? = null
    private var mAdapter: FunctionAdapter? = null
    private var labelRecyclerView: RecyclerView? = null
    private var mLabelAdapter: FunctionAdapter? = null
    private var bar: View? = null
    /**
     * Estimated content width of the label row in pixels: the first child's decorated width times
     * the label count.
     */
    private var totalWidth = 0
    /**
     * Scroll distance over which the bar moves its full dp_14 travel; while it is 0 the fraction
     * in the listener stays 0.
     */
    private var scrollTotalDx = 0
    /**
     * Running sum of every dx the label list's scroll listener reports, so it follows the
     * horizontal offset from when the listener was attached.
     */
    private var overXScroll = 0

    override fun getLayoutId(): Int {
        return R.layout.home_function_view
    }

    override fun initView(rootView: View?) {
        bar = rootView?.findViewById(R.id.bar)
        recyclerView = rootView?.findViewById(R.id.recyclerView)
        recyclerView?.let {
            val gridLayoutManager =
                GridLayoutManager(context, 5)
            val spaceItemDecoration = SpaceItemDecoration(spaceMap)
            // The grid is filled once here from the data getter; updateData never touches it.
            mAdapter = FunctionAdapter(context!!)
            it.layoutManager = gridLayoutManager
            it.addItemDecoration(spaceItemDecoration)
            it.adapter = mAdapter
            mAdapter?.setData(data)
        }

        labelRecyclerView = rootView?.findViewById(R.id.label_recyclerView)
        labelRecyclerView?.let {

            val spaceItemDecoration = SpaceItemDecoration(labelSpaceMap)
            mLabelAdapter = FunctionAdapter(context!!, true)
            linearLayoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            it.layoutManager = linearLayoutManager
            it.addItemDecoration(spaceItemDecoration)
            it.adapter = mLabelAdapter

            val marginHorizontal = context.resources.getDimension(R.dimen.dp_14)
            // Moves the indicator bar in proportion to how far the label list has been scrolled
            it.addOnScrollListener(object :RecyclerView.OnScrollListener(){
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    overXScroll += dx
                    // Example: with dp_14 at 42 px, scrollTotalDx at 204 and overXScroll at 102,
                    // the fraction is 0.5 and the bar moves 21 px.
                    val fraction = if (scrollTotalDx != 0) overXScroll.toFloat() / scrollTotalDx else 0f
                    val tx = marginHorizontal * fraction
                    // At an offset below zero the bar keeps whatever translation it last had.
                    if (overXScroll >= 0) {
                        bar?.translationX = tx
                    }
                }

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                }
            })

        }

    }

    /**
     * Maps each LabelInfo to a FunctionItem carrying its name, id and cover, with 0 where the
     * fixed entries pass a drawable id; null or empty input yields an empty list, which updateData
     * still hands to the adapter.
     */
    private fun getLabelData(data: ArrayList<LabelInfo>?): ArrayList<FunctionItem> {
        val list = ArrayList<FunctionItem>()
        if (data != null && data.size > 0) {
            for (i in 0 until data.size) {
                list.add(FunctionItem(data[i].name, 0, data[i].id, data[i].cover))
            }
        }
        return list
    }

    /**
     * Rebuilt on every read: pixel sizes from dimension resources, truncated to Int and keyed by
     * the names given to SpaceItemDecoration.
     */
    private val spaceMap: HashMap<String, Int>
        get() {
            val map = HashMap<String, Int>()
            map["bottom_decoration"] = context.resources.getDimension(R.dimen.dp_10).toInt()
            map["top_decoration"] = context.resources.getDimension(R.dimen.dp_9).toInt()
            return map
        }

    private val labelSpaceMap: HashMap<String, Int>
        get() {
            val map = HashMap<String, Int>()
            map["bottom_decoration"] = context.resources.getDimension(R.dimen.dp_12).toInt()
            map["top_decoration"] = context.resources.getDimension(R.dimen.dp_10).toInt()
            map["left_decoration"] = context.resources.getDimension(R.dimen.dp_17).toInt()
            map["right_decoration"] = context.resources.getDimension(R.dimen.dp_17).toInt()
            return map
        }

    /**
     * Five fixed entries built from string and drawable resources; the first passes -2 as its
     * third argument and the other four pass -1.
     */
    private val data: ArrayList<FunctionItem>
        get() {
            val list = ArrayList<FunctionItem>()
            list.add(
                FunctionItem(
                    context.resources.getString(R.string.daily_vision),
                    R.drawable.ic_vision_daily, -2
                )
            )
            list.add(
                FunctionItem(
                    context.resources.getString(R.string.hot_see),
                    R.drawable.daily_pic, -1
                )
            )
            list.add(
                FunctionItem(
                    context.resources.getString(R.string.weekly_listen),
                    R.drawable.ic_listen_book, -1
                )
            )
            list.add(
                FunctionItem(
                    context.resources.getString(R.string.case_study),
                    R.drawable.ic_case_study, -1
                )
            )
            list.add(
                FunctionItem(
                    context.resources.getString(R.string.quality_course),
                    R.drawable.ic_good_course, -1
                )
            )
            return list
        }

    fun updateData(data: ArrayList<LabelInfo>?) {
        mLabelAdapter?.setData(getLabelData(data))
        // The measurement reads the first laid-out child of the label list, so it runs 500 ms
        // later; if no child exists by then, totalWidth is left at 0 and scrollTotalDx keeps its
        // earlier value.
        labelRecyclerView?.postDelayed({
            if (data != null && data.size != 0) {
                calculateRecyclerViewTotalWidth(data.size)
            }
        }, 500)
    }

    /**
     * Example: a child width of 200 px and 6 labels give totalWidth 1200. On a 1080 px screen with
     * dp_14 at 42 px, the visible width is 996, so scrollTotalDx is 204. When all labels fit on
     * screen, the result is zero or negative.
     */
    private fun calculateRecyclerViewTotalWidth(labelSize: Int) {
        totalWidth = 0
        labelRecyclerView?.getChildAt(0)?.let {
            val width = linearLayoutManager?.getDecoratedMeasuredWidth(it)
            width?.let { itWidth ->
                totalWidth += itWidth * labelSize
                val viewWidth = DeviceUtil.getScreenWidth(context)
                scrollTotalDx =
                    totalWidth - (viewWidth - context.resources.getDimension(R.dimen.dp_14).toInt() * 2)
            }
        }
    }

}
