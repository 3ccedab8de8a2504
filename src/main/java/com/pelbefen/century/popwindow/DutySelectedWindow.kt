/*
 * Shows a drop-down popup listing the shared duty labels in a vertical RecyclerView, passing
 * selectedPosition to the adapter. The init block sizes the window, installs an outside-touch
 * interceptor, inflates the layout and only then builds the list, so the lazy recyclerView lookup
 * runs after contentView is set. show and dismiss pair AnimationUtil expand and collapse on the
 * inner root view.
 */
package com.pelbefen.century.popwindow

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.core.widget.PopupWindowCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelbefen.century.R
import com.pelbefen.century.adapter.DutyAdapter
import com.pelbefen.century.utils.AnimationUtil

class DutySelectedWindow(val context: Context, var selectedPosition: Int) : PopupWindow(context) {

    private var dutyAdapter: DutyAdapter? = null

    /**
     * Resolved lazily from contentView, so it must not be read before init assigns contentView.
     */
    private val recyclerView: RecyclerView by lazy { contentView.findViewById(R.id.recycleView) }

    private var rootView: View? = null

    init {
        width = context.resources.getDimension(R.dimen.dp_215).toInt()
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isOutsideTouchable = true
        isFocusable = false
        animationStyle = 0
        val dw = ColorDrawable(0x00000000)
        setBackgroundDrawable(dw)
        setTouchInterceptor(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (event != null) {
                    event.apply {
                        // touch outside the popup collapses the content
                        if (action == MotionEvent.ACTION_OUTSIDE) {
                            AnimationUtil.collapse(rootView)
                            // Returning true consumes the outside touch, so the content is only
                            // collapsed and the window is not dismissed here.
                            return true
                        }
                    }
                }
                return false
            }

        })
        val view = LayoutInflater.from(context).inflate(R.layout.layout_popwindow_duty_selected, null)
        rootView = view.findViewById(R.id.root)
        contentView = view
        setDutyView()
    }

    private fun setDutyView() {
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        dutyAdapter = DutyAdapter(context, selectedPosition, dutyList)
        recyclerView.adapter = dutyAdapter
    }

    public override fun dismiss() {
        // Collapse is started before super.dismiss removes the window.
        AnimationUtil.collapse(rootView)
        super.dismiss()
    }

    fun show(anchor: View) {
        // Placed directly below anchor with zero offsets, then the content is expanded.
        PopupWindowCompat.showAsDropDown(this, anchor, 0, 0, Gravity.BOTTOM)
        AnimationUtil.expand(rootView)
    }
}
