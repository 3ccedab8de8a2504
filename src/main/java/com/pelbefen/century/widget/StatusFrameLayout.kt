/*
 * Overlays loading, error and empty panels from R.layout.status_layout on this frame's content and
 * switches between them. switchStatus first shows the overlay, then shows one panel and hides the
 * other two. NORMAL or null hides the whole overlay.
 */
package com.pelbefen.century.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.pelbefen.century.R

class StatusFrameLayout : FrameLayout {
    enum class Status{
        NORMAL, LOADING, ERROR, EMPTY
    }

    private var mStatusView: View? = LayoutInflater.from(context).inflate(R.layout.status_layout, this, true)

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int)
            : super(context, attrs, defStyle)

    override fun onFinishInflate() {
        super.onFinishInflate()
    }

    /**
     * NORMAL and null leave the inner panels as they were. Any later status other than NORMAL sets
     * all three again.
     */
    fun switchStatus(status: Status?) {
        showStatus()
        when(status) {
            Status.NORMAL -> setNormal()
            Status.LOADING -> {
                setVisible(false, R.id.error_view, R.id.empty)
                setVisible(true, R.id.status_loading)
            }
            Status.ERROR -> {
                setVisible(true, R.id.error_view)
                setVisible(false, R.id.status_loading, R.id.empty)
            }
            Status.EMPTY -> {
                setVisible(true, R.id.empty)
                setVisible(false, R.id.status_loading, R.id.error_view)
            }
            else -> setNormal()
        }
    }

    private fun showStatus() {
        mStatusView!!.visibility = View.VISIBLE
    }

    private fun setNormal() {
        mStatusView!!.visibility = View.GONE
    }

    /**
     * Each id must exist in the inflated layout, because the lookup result is used without a null
     * check.
     */
    private fun setVisible(isShow: Boolean, vararg viewIds: Int) {
        for (_id in viewIds) {
            val view = findViewById<View>(_id)
            view.visibility = if (isShow) View.VISIBLE else View.GONE
        }
    }

    /**
     * The retry and refresh buttons both run the same runnable. Calling this again replaces both
     * listeners.
     */
    fun setReTry(runnable: Runnable) {
        findViewById<View>(R.id.btn_retry).setOnClickListener{
            runnable.run()
        }
        findViewById<View>(R.id.btn_try_refresh).setOnClickListener{
            runnable.run()
        }
    }
}
