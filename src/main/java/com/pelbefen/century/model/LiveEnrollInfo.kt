/*
 * Mutable holder of channel, order, payment and user ids, a creation-time string and a visit way,
 * extending Result.
 */
package com.pelbefen.century.model

import com.pelbefen.century.net.Result

class LiveEnrollInfo(
    var channelId: Int,
    var contOrderId: Int,
    var createTime: String,
    var id: Int,
    var payOrderId: Int,
    var userId: Int,
    var visitWay: Int
) : Result()
