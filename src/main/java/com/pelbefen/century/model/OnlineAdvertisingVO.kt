/*
 * Describes one advertisement with its resource links, popup timing, enable and audit fields, and
 * an optional activity center, all in one serializable object. Instances are compared by identity,
 * since this is a plain class and not a data class.
 */
package com.pelbefen.century.model

import java.io.Serializable

/**
 * Because advertisingResourceId has a default but later parameters do not, a caller that omits it
 * must pass the remaining arguments by name. Java serialization also walks activityCenter, so its
 * ActiveCenter type must be serializable or writing the object throws.
 */
class OnlineAdvertisingVO(var id: Int
                          , var advertisingResourceType: Int
                          , var advertisingResourceId: Int? = null,
                          var advertisingImage: String,
                          var name: String,
                          var popupTime: String,
                          var duration: Int,
                          var clickNumber: Int,
                          var enable: Int,
                          var enableTime: String,
                          var deleted: Int,
                          var description: String,
                          var createBy: Int,
                          var createTime: String,
                          var updateBy: Int,
                          var updateTime: String,
                          var createByName: String,
                          var updateByName: String,
                          var advertisingResourceColumnFirName: String,
                          var advertisingResourceColumnFirId: Int,
                          var advertisingResourceColumnSecName: String,
                          var advertisingResourceTitle: String,
                          var advertisingResourceSubtitle: String,
                          var activityCenter: com.pelbefen.century.model.ActiveCenter?) : Serializable {
}
