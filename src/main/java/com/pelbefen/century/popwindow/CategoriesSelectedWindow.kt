/*
 * Shows a full-width drop-down popup of selectable labels under an anchor view, in one of two
 * layouts chosen once in the constructor: with isFilter, two four-column grids with titles;
 * otherwise one vertical list. Each FilterLabelAdapter reports a tap to selectedLabel with its
 * filter type constant, which forwards type and text to onCategoriesSelectedListener and then
 * dismisses. show and dismiss expand and collapse the inflated root view through AnimationUtil.
 * Only the adapters for the chosen layout are created, and the others stay null.
 */
package com.pelbefen.century.popwindow

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.widget.PopupWindowCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelbefen.century.R
import com.pelbefen.century.adapter.FilterLabelAdapter
import com.pelbefen.century.factory.home.decoration.SpaceItemDecoration
import com.pelbefen.century.utils.AnimationUtil

class CategoriesSelectedWindow(
    val context: Context, private val isFilter: Boolean, val isLabel: Boolean = false
) : PopupWindow(context), FilterLabelAdapter.FilterLabelListener {

    /**
     * Each constant is handed to one adapter and comes back unchanged as filterType in
     * selectedLabel and onSelected.
     */
    companion object {
        const val FILTER_TYPE_HOT = 0
        const val FILTER_TYPE_COURSE = 1
        const val FILTER_TYPE_FREE = 2
    }

    private var hotAdapter: FilterLabelAdapter? = null
    /**
     * Unlike its sibling adapters this one is internal, so code in the same module can reach it
     * without getCourseAdapter.
     */
    internal var courseAdapter: FilterLabelAdapter? = null
    private var chargeAdapter: FilterLabelAdapter? = null

    private var labelRecyclerview: RecyclerView? = null
    private var courseTitleView: TextView? = null
    private var chargeTitleView: TextView? = null

    /**
     * The view AnimationUtil expands and collapses; it stays null until init finds R.id.root.
     */
    private var rootView: View? = null

    var onCategoriesSelectedListener: OnCategoriesSelectedListener? = null

    var outsideCloseListener: OnOutsideCloseListener? = null

    /**
     * mutableListOf yields a java.util.ArrayList on the JVM, which is what lets the later casts to
     * ArrayList succeed.
     */
    private val labelList = mutableListOf("全部", "今日视野", "热门看", "每周听书", "案例研究", "精品课程")
    private val subLabelList = mutableListOf("全部", "免费", "会员免费", "会员折扣")
    private val popularList = mutableListOf("全部", "最新", "热门")

    init {
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isOutsideTouchable = true
        isFocusable = false
        // Zero turns off the platform window animation, leaving AnimationUtil's expand and
        // collapse as the only motion.
        animationStyle = 0
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Collapse and notify the listener when touched outside the window
        setTouchInterceptor(object : View.OnTouchListener {

            override fun onTouch(v: View?, event: MotionEvent?): Boolean {

                if (event != null) {
                    if (event.action == MotionEvent.ACTION_OUTSIDE) {

                        AnimationUtil.collapse(rootView)

                        outsideCloseListener?.run {
                            this@run.outsideClose()
                        }

                        // Returning true consumes ACTION_OUTSIDE, so PopupWindow's own
                        // outside-touch dismissal does not run and the window stays shown, only
                        // collapsed.
                        return true
                    }
                }

                // Every other event goes on to normal handling.
                return false
            }
        })
        val contentView: View =
            LayoutInflater.from(this.context).inflate(R.layout.layout_popwindow_categories_selected, null)
        // rootView is assigned before show or dismiss can run, so their animation calls have a
        // target.
        rootView = contentView.findViewById(R.id.root)
        setContentView(contentView)
        // Runs after inflation because it looks up child views of contentView.
        setLabelConfig(contentView)
    }

    fun show(anchor: View) {
        PopupWindowCompat.showAsDropDown(this, anchor, 0, 0, Gravity.BOTTOM)
        // Each show expands again, undoing the collapse left by dismiss or an outside touch.
        AnimationUtil.expand(rootView)
    }

    override fun dismiss() {
        // Collapse is started before super.dismiss removes the window.
        AnimationUtil.collapse(rootView)
        super.dismiss()
    }

    private fun setLabelConfig(view: View) {

        labelRecyclerview = view.findViewById(R.id.label_recyclerview)

        val subLabelRecyclerview = view.findViewById<RecyclerView>(R.id.sublabel_recyclerview)

        courseTitleView = view.findViewById(R.id.title)

        chargeTitleView = view.findViewById(R.id.sub_title)

        // The layout is fixed here; afterwards only hideCourseTypeLayout changes visibility.
        if (isFilter) {
            subLabelRecyclerview.visibility = View.VISIBLE
            courseTitleView?.visibility = View.VISIBLE
            chargeTitleView?.visibility = View.VISIBLE

            // getDimension returns pixels as a float, truncated by toInt; the same spacing map
            // decorates both grids, ten dp sideways and six dp vertically.
            val map = hashMapOf<String, Int>()
            map["left_decoration"] =
                context.resources.getDimension(R.dimen.dp_10).toInt()
            map["right_decoration"] =
                context.resources.getDimension(R.dimen.dp_10).toInt()
            map["top_decoration"] = context.resources.getDimension(R.dimen.dp_6).toInt()
            map["bottom_decoration"] =
                context.resources.getDimension(R.dimen.dp_6).toInt()

            labelRecyclerview?.run {
                // With four columns the six labels fill one row and two cells of a second, while
                // the four labels below fill exactly one row.
                layoutManager = GridLayoutManager(context, 4)
                addItemDecoration(SpaceItemDecoration(map))
                courseAdapter = FilterLabelAdapter(context, FILTER_TYPE_COURSE)
                adapter = courseAdapter
                courseAdapter?.run {
                    // The window registers itself, so a tap returns through selectedLabel tagged
                    // FILTER_TYPE_COURSE.
                    this.filterLabelListener = this@CategoriesSelectedWindow
                }
                courseAdapter?.run {
                    // The cast holds only because labelList is an ArrayList; any other list type
                    // would throw ClassCastException here.
                    this.swapData(labelList as ArrayList<String>)
                }
            }

            subLabelRecyclerview.run {
                layoutManager = GridLayoutManager(context, 4)
                addItemDecoration(SpaceItemDecoration(map))
                chargeAdapter = FilterLabelAdapter(context, FILTER_TYPE_FREE)
                adapter = chargeAdapter
                chargeAdapter?.run {
                    this.filterLabelListener = this@CategoriesSelectedWindow
                }
                chargeAdapter?.run {
                    this.swapData(subLabelList as ArrayList<String>)
                }
            }
        } else {
            // This branch adds no item decoration; the three labels stack in one vertical list.
            hotAdapter = FilterLabelAdapter(context, FILTER_TYPE_HOT)
            subLabelRecyclerview.visibility = View.GONE
            courseTitleView?.visibility = View.GONE
            chargeTitleView?.visibility = View.GONE
            // If the layout lacks R.id.label_recyclerview, the safe call skips this and the
            // adapter is never attached.
            labelRecyclerview?.run {
                layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                adapter = hotAdapter
                hotAdapter?.run {
                    this.filterLabelListener = this@CategoriesSelectedWindow
                }
                hotAdapter?.run {
                    this.swapData(popularList as ArrayList<String>)
                }
            }
        }
    }

    /**
     * Hides only the first list and its title, leaving the second grid and its title as the
     * constructor set them; in non-filter mode it hides the only list.
     */
    fun hideCourseTypeLayout() {
        labelRecyclerview?.visibility = View.GONE
        courseTitleView?.visibility = View.GONE
    }

    /**
     * Each getter returns its field as is: hot is non-null only without isFilter, course and
     * charge only with it.
     */
    fun getHotAdapter(): FilterLabelAdapter? {
        if (hotAdapter != null) {
            return hotAdapter!!
        }
        return null
    }

    fun getCourseAdapter(): FilterLabelAdapter? {
        if (courseAdapter != null) {
            return courseAdapter!!
        }
        return null
    }

    fun getChargeAdapter(): FilterLabelAdapter? {
        if (chargeAdapter != null) {
            return chargeAdapter!!
        }
        return null
    }

    interface OnCategoriesSelectedListener {
        fun onSelected(filterType: Int, content: String)
    }

    interface OnOutsideCloseListener {
        fun outsideClose()
    }

    /**
     * Any adapter may call this; the listener is notified first, while the window is still shown,
     * then dismiss collapses and closes it.
     */
    override fun selectedLabel(filterType: Int, text: String) {
        onCategoriesSelectedListener?.run {
            this.onSelected(filterType, text)
        }
        dismiss()
    }
}
