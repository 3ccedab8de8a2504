/*
 * Bridge handler that flips the boolean preference "record_tweet_edit" on each call, reading an
 * absent value as false, so the first call stores true.
 */
package com.pelbefen.century.webview.manager

import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.webview.BridgeHandler
import com.pelbefen.century.webview.CallBackFunction

/**
 * 切换本地记录
 */
object TweetEditToggleHandler : BridgeHandler {

    override fun handler(data: String?, function: CallBackFunction?) {

        if (AndroidKit.getBoolPreference("record_tweet_edit", false)) {
            AndroidKit.setPreference("record_tweet_edit", false)
        } else {
            AndroidKit.setPreference("record_tweet_edit", true)
        }
    }
}
