/*
 * Runnable that shows the kicked-out tip on the fragment's activity, but only when the kick event
 * names the user logged in here.
 */
package com.pelbefen.century.fragment

import com.easefun.polyv.cloudclass.chat.event.PolyvKickEvent
import com.easefun.polyv.commonui.base.PolyvBaseActivity

internal class KickRunnable(
    private val outer: AcceptEventMessageListener,
    private val kickEvent: PolyvKickEvent
): Runnable {
    override fun run() {
        // The not-null assertion throws if the chat manager is still null.
        if (outer.fragment.chatManager!!.userId == kickEvent.user.userId)
            PolyvBaseActivity.showKickTips(outer.fragment.activity, "您已被管理员踢出聊天室！")
    }
}
