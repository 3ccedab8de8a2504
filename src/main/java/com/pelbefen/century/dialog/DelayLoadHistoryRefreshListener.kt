/*
 * Handles later pull-to-refresh gestures by calling the dialog's loadHistory with false, whereas
 * the first load from DelayLoadHistoryConsumer passes true.
 */
package com.pelbefen.century.dialog

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

internal class DelayLoadHistoryRefreshListener(private val consumer: DelayLoadHistoryConsumer<*>) :
    SwipeRefreshLayout.OnRefreshListener {

    override fun onRefresh() {
        consumer.dialog.loadHistory(false)
    }
}
