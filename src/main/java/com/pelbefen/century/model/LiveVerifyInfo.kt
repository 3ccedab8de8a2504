/*
 * Data class of appId, channelId, sign and timestamp strings, extending Result, with generated
 * equals, hashCode and copy.
 */
package com.pelbefen.century.model

import com.pelbefen.century.net.Result

data class LiveVerifyInfo(
    var appId: String,
    var channelId: String,
    var sign: String,
    var timestamp: String
) : Result()
