/*
 * Each Long it receives turns on the fragment's refresh layout, shows the spinner and loads
 * history with true. It then installs a swipe listener that later loads with false.
 */
package com.pelbefen.century.fragment

import io.reactivex.functions.Consumer

internal class DelayLoadHistoryConsumer(val outer: LiveDiscussionFragment) : Consumer<Long> {
    override fun accept(aLong: Long) {
        outer.mDiscussionRefreshLayout.setEnabled(true)
        outer.mDiscussionRefreshLayout.setRefreshing(true)
        outer.loadHistory(true)
        outer.mDiscussionRefreshLayout.setOnRefreshListener(DelayLoadHistoryRefreshListener(this))
    }
}
