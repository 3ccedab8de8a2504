/*
 * Swipe-refresh listener that reaches the fragment through the consumer's outer reference and
 * calls loadHistory(false) on each pull.
 */
package com.pelbefen.century.fragment

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

internal class DelayLoadHistoryRefreshListener (private val outer: DelayLoadHistoryConsumer) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        outer.outer.loadHistory(false)
    }
}
