/*
 * Stores each amount chosen in the reward adapter in a shared AtomicReference, so the latest
 * choice replaces any earlier one.
 */
package com.pelbefen.century.dialog

import com.pelbefen.century.adapter.RewardAmountAdapter

import java.util.concurrent.atomic.AtomicReference

//选中金额回调
internal class SelectedAmountCallback(private val savePrice: AtomicReference<String>) :
    RewardAmountAdapter.OnSelectedAmountCallback {

    override fun selectedAmount(price: String) {
        savePrice.set(price)
    }
}
