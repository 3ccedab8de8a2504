/*
 * Reports any error from an RxJava stream as a toast: a fixed text followed by the throwable's
 * message in parentheses.
 */
package com.pelbefen.century.dialog

import com.pelbefen.century.exts.ToastEx

import io.reactivex.functions.Consumer

object ChatErrorConsumer : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        ToastEx.show("\u804a\u5929\u5ba4\u5f02\u5e38\uff0c\u65e0\u6cd5\u63a5\u6536\u4fe1\u606f(" + throwable.message + ")")
    }
}
