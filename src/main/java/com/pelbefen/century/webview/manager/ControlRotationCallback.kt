/*
 * Shows the callback data in a toast after a fixed prefix and prints a fixed log line.
 */
package com.pelbefen.century.webview.manager

import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.webview.CallBackFunction

object ControlRotationCallback : CallBackFunction {

    override fun onCallBack(data: String?) {
        ToastEx.show("到这儿了" + data)
        System.out.print("TAG  WebManager -->   来这儿了啦")
    }
}
