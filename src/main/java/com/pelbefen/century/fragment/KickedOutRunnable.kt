/*
 * Runnable that disconnects the fragment's chat manager, hides its status view, then shows the
 * kicked-out tip.
 */
package com.pelbefen.century.fragment

import com.easefun.polyv.commonui.base.PolyvBaseActivity

internal class KickedOutRunnable(
    private val outer: AcceptEventMessageListener
): Runnable {
    override fun run() {
        outer.fragment.chatManager!!.disconnect()
        outer.fragment.bgStatus.hide()
        PolyvBaseActivity.showKickTips(outer.fragment.activity, "您已被管理员踢出聊天室！")
    }
}
