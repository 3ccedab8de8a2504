/*
 * Shared base for category list fragments. It holds filter state (column, right type, label and
 * sort field) and maps load results onto an optional StatusFrameLayout.
 */
package com.pelbefen.century.fragment.categories

import com.pelbefen.century.activity.AllCategoriesActivity
import com.pelbefen.century.base.BaseFragment
import com.pelbefen.century.widget.StatusFrameLayout

abstract class BaseCategoriesFragment : BaseFragment() {

    var columnFirId: Int = 0

    var rightType: Int = 0

    var mLabelId :Int? = AllCategoriesActivity.LABEL_ALL

    var sortName :String = "sort"

    var mStatusLayout: StatusFrameLayout? = null

    /**
     * Subclasses must handle a label change; the hot, course and charge variants default to doing
     * nothing.
     */
    abstract fun updateLabel(labelId:Int)

    open fun updateHotLabel(hotLabelId: String) {}

    open fun updateCourseLabel(courseLabelId: Int) {}

    open fun updateChargeLabel(chargeLabelId: Int) {}

    //显示数据加载完成并且  有数据
    protected fun switchNormal() {
        // Each switch method does nothing until a subclass assigns mStatusLayout.
        if (mStatusLayout != null) {
            mStatusLayout!!.switchStatus(StatusFrameLayout.Status.NORMAL)
        }
    }

    //显示数据加载完成并且数据为空
    protected open fun switchEmpty() {
        if (mStatusLayout != null) {
            mStatusLayout!!.switchStatus(StatusFrameLayout.Status.EMPTY)
        }
    }

    //显示数据加载 错误
    protected fun switchError() {
        if (mStatusLayout != null) {
            mStatusLayout!!.switchStatus(StatusFrameLayout.Status.ERROR)
        }
    }
}
