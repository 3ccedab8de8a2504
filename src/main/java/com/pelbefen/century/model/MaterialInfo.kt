/*
 * Holds one material record as a data class; only advertisingImage and playState through shareFlag
 * come with set defaults, and every Int field without one, plus resourceChapterId, must be passed.
 * Implementing Serializable lets instances go through Java object serialization, and when
 * labelList is non-empty its LabelInfo elements must be serializable too or writing fails.
 */
package com.pelbefen.century.model

import java.io.Serializable
import java.util.ArrayList

/**
 * Generated equals and hashCode cover every constructor field, including the mutable playState,
 * everyday and shareFlag, so changing one after storing an instance in a hash set or map changes
 * its hash.
 */
data class MaterialInfo(
    val advertisingImage: String? = null,
    var advertorial: String? = null,
    var createBy: Int,
    var createByName: String? = null,
    var createTime: String? = null,
    var deleted: Int,
    var description: String? = null,
    var enable: Int,
    var enableTime: String? = null,
    var id: Int,
    var labelList: ArrayList<LabelInfo>? = null,
    var purchaseNumber: Int,
    var qrCodeType: Int,
    var readNumber: Int,
    var recommend: Int,
    var resourceEnable: Int,
    var resourceEnableTime: String? = null,
    var resourceId: Int,
    var resourceSort: Int,
    var resourceChapterId: Int?,
    var resourceSubtitle: String? = null,
    var resourceTitle: String? = null,
    var resourceCover: String? = null,
    var shareNumber: Int,
    var sort: Int,
    var subtitle: String? = null,
    var title: String? = null,
    var type: Int,
    var updateBy: Int,
    var updateByName: String? = null,
    var updateTime: String? = null,
    var realName: String? = null,
    var userId: Int,
    var pathUrl: String? = null,
    var videoId: String? = null,
    var videoUrl: String? = null,
    var forwardContent: String? = null,
    var forwardImage: String? = null,
    var forwardTitle: String? = null,
    var forwardType: Int? = null,
    var forwardShowId: Int? = null,
    var person: Int,
    var resourceColumnFirId: Int? = null,
    var activityCenterId: Int? = null,
    var coverUrl: String? = null,
    var userType: Int,
    var playState: Int = 0, //0-未播放， 1-正在播放，2-播放完成
    var everyday: Int = 0,//0：否|1：是
    var shareFlag: Int = 0//是否分享了本专栏 0:否 1：是
) : Serializable {

}
