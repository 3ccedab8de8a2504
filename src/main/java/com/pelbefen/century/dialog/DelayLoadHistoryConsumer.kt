/*
 * Acts as an RxJava Consumer on a Long emission: it enables the dialog's refresh layout, shows its
 * spinner, loads history with true, then installs the pull-to-refresh listener.
 */
package com.pelbefen.century.dialog

import io.reactivex.functions.Consumer

internal class DelayLoadHistoryConsumer<T> constructor(val dialog: LiveDiscussionDialog) :
    Consumer<Long> {
    override fun accept(aLong: Long) {
        dialog.mDiscussionRefreshLayout.isEnabled = true
        dialog.mDiscussionRefreshLayout.isRefreshing = true
        dialog.loadHistory(true)
        dialog.mDiscussionRefreshLayout.setOnRefreshListener(DelayLoadHistoryRefreshListener(this))
    }
}
