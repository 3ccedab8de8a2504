/*
 * Error consumer that shows a chat-failure message through ToastEx, appending the throwable's
 * message, which may be null.
 */
package com.pelbefen.century.fragment

import com.pelbefen.century.exts.ToastEx

import io.reactivex.functions.Consumer

internal object ChatErrorConsumer : Consumer<Throwable> {
    override fun accept(throwable: Throwable?) {
        ToastEx.show("聊天室异常，无法接收信息(${throwable?.message})")
    }
}
