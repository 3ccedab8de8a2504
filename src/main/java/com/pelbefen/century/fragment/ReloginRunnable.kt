/*
 * Runnable that shows the logged-in-elsewhere tip, but only when the relogin event's user is the
 * one logged in here.
 */
package com.pelbefen.century.fragment

import com.easefun.polyv.cloudclass.chat.event.PolyvReloginEvent
import com.easefun.polyv.commonui.base.PolyvBaseActivity

internal class ReloginRunnable(
    private val outer: AcceptEventMessageListener,
    private val reloginEvent: PolyvReloginEvent
): Runnable {
    override fun run() {
        if (outer.fragment.chatManager!!.userId == reloginEvent.user.userId)
            // The tip gets the event's channel id along with the activity and message.
            PolyvBaseActivity.showReloginTip(outer.fragment.activity, reloginEvent.channelId, "当前账号已在其他地方登录，您将被退出观看")
    }
}
