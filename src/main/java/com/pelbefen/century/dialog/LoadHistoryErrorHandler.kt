/*
 * Shows a toast when loading history fails: a plain retry message for an IOException, otherwise a
 * message that includes the throwable's message.
 */
package com.pelbefen.century.dialog

import com.pelbefen.century.exts.ToastEx

import io.reactivex.functions.Consumer

import java.io.IOException

internal object LoadHistoryErrorHandler : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        if (throwable is IOException) {
            ToastEx.show("加载历史信息失败，请重试！")
        } else {
            ToastEx.show("加载历史信息失败(" + throwable.message + ")")
        }
    }
}
