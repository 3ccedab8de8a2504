/*
 * An immutable description of one live channel: publisher, images, counters, schedule times and
 * status flags, all fixed at construction.
 */
package com.pelbefen.century.model

/**
 * No field has a default or a nullable type, so every value must be given, and as a plain class it
 * compares by reference; flag-like fields are split between Int values such as enabled and String
 * values such as playBackEnabled.
 */
class LiveChannel(val id: Int, val channelId: Int, val contResourceId: Int, val sort: Int,
                  val categoryId: String, val publisherId: Int, val publisher: String, val publisherPhoto: String, val scene: String,
                  val type: Int, val name: String, val channelPasswd: String, val coverImg: String, val splashImg: String, val inviteImg: String,
                  val serverQrCode: String, val enrollNum: Int, val pageView: Int, val likes: Int, val maxViewer: Int, val consultingMenuEnabled: String,
                  val maxViewerRestrict: String, val playPacked: Int, val playPackVideoUploaded: Int, val playBackEnabled: String, val homePageShowed: Int,
                  val startTime: String, val endTime: String, val watchStatus: String, val description: String, val pushed: Int, val enabled: Int,
                  val showStatus: Int, val deleted: Int, val createBy: Int, val createTime: String, val updateBy: Int, val updateTime: String)
