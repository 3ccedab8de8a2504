/*
 * Mutable holder of one record's details; every constructor parameter has a default, so
 * RecordLiveInfo() builds an empty instance.
 */
package com.pelbefen.century.model

/**
 * A plain class rather than a data class, so equality is by reference and no copy or field-listing
 * toString is generated; non-null Int fields start at 0, the rest at null.
 */
class RecordLiveInfo (
    var id: Int = 0,
    var name: String? = null,
    var totalAmount: Double? = null,
    var channelId: String? = null,
    var channelPasswd: String? = null,
    var scene: String? = null,
    var type: Int = 0,
    var enrollNum: Int? = null,
    var pageView: Int? = null,
    var contResourceName: String? = null,
    var contResourceRightsType: String? = null,
    var contResourceSubname: String? = null,
    var coverImg: String? = null,
    var createTime: String? = null,
    var enabled: Int = 0,
    var endTime: String? = null,
    var enrolled: Int = 0,
    var homePageShowed: Int = 0,
    var marketingType: Int? = null,
    var payable: Int = 0,
    var playPackVideoUploaded: Int = 0,
    var playPacked: Int = 0,
    var price: String? = null,
    var publisher: String? = null,
    var publisherId: Int = 0,
    var publisherPhoto: String? = null,
    var pushed: Int = 0,
    var recommendImage: String? = null,
    var showStatus: Int? = null,
    var sort: Int = 0,
    var splashImg: String? = null,
    var startTime: String? = null,
    var watchStatus: String? = null,
        )
