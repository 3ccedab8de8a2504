/*
 * A holder of one kick-out record; banned is read-only and every other field is mutable.
 */
package com.pelbefen.century.model

class KickOutInfo(val banned: Boolean, var channelId: Int, var clientIp: String,
                  var kickRefer: String, var nick: String, var pic: String, var roomId: String, var uid: String,
                  var userId: String, var userType: String)
