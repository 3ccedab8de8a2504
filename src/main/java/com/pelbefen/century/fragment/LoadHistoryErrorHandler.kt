/*
 * Error consumer for history loading: an IOException gets a fixed retry prompt, and any other
 * throwable has its message included in the text.
 */
package com.pelbefen.century.fragment

import com.pelbefen.century.exts.ToastEx

import io.reactivex.functions.Consumer

import java.io.IOException

internal object LoadHistoryErrorHandler : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        if (throwable is IOException) {
            ToastEx.show("加载历史信息失败，请重试！")
        } else {
            ToastEx.show("加载历史信息失败(${throwable.message})")
        }
    }
}
