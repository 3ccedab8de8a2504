/*
 * Stores the price chosen in the reward amount list in a shared AtomicReference for the caller to
 * read.
 */
package com.pelbefen.century.fragment

import com.pelbefen.century.adapter.RewardAmountAdapter

import java.util.concurrent.atomic.AtomicReference

class SelectedAmountCallback(private val savePrice: AtomicReference<String>) :
    RewardAmountAdapter.OnSelectedAmountCallback {
    override fun selectedAmount(price: String) {
        savePrice.set(price)
    }
}
