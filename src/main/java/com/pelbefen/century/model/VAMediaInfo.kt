/*
 * Carries one media item's pricing, rights, URLs, exam and playback figures between Android
 * components as a Parcelable. writeToParcel writes the 27 properties in constructor order.
 * CREATOR.createFromParcel rebuilds the object through the Parcel constructor, which reads them
 * back in that same order. Adding, removing or reordering a property means changing both lists
 * together, or every later value lands in the wrong property.
 */
package com.pelbefen.century.model

import android.os.Parcel
import android.os.Parcelable

/**
 * [resourceId]:id    1微课VIDEO 2音频AUDIO 3竞赛
 * [id]:具体的id
 * [rightsType] 1:春秋会员课 2:商学院课 3:荔枝微课 4:干货满满
 * [columnFirId]:一级栏目的id
 * [price] 价格  VIP 用户就是VIP 价
 * [memberPrice]:春秋会员 VIP 价  只有春秋课才用到
 */
class VAMediaInfo(var resourceId: Int, var id: Int = -1, var columnFirId: Int = 0, var columnFirName: String? = null,
                  var title: String? = null, var subtitle: String? = null, var cover: String? = null, var coverVertical: String? = null,
                  var bgImage: String? = null, var shareImage: String? = null, var rightsType: Int = -1,
                  var price: Double = 0.0, var memberPrice: Double = 0.0, var isRights: Int = -1, var isSuperRights: Int = -1, var leftNum: Int = 0, var viewCount: Int = 0,
                  var videoUrl: String? = null, var audioUrl: String? = null,
                  var preVideoUrl: String? = null, var preAudioUrl: String? = null, var examPaperId: Int = -1,
                  var examed: Int = -1, var examQuestionCount : Int , var duration : Int, var progress:Int , var playPower:Int):Parcelable{


    /**
     * Reads by position only, so the run of readInt, readString and readDouble calls must mirror
     * writeToParcel exactly. Strings written as null come back as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt()) {
    }

    /**
     * Sentinel defaults such as -1 for id, rightsType or examPaperId are written unchanged, so the
     * receiver sees the same "unset" values.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(resourceId)
        parcel.writeInt(id)
        parcel.writeInt(columnFirId)
        parcel.writeString(columnFirName)
        parcel.writeString(title)
        parcel.writeString(subtitle)
        parcel.writeString(cover)
        parcel.writeString(coverVertical)
        parcel.writeString(bgImage)
        parcel.writeString(shareImage)
        parcel.writeInt(rightsType)
        // The two prices occupy double slots; reading them with readInt would misalign every field
        // after them.
        parcel.writeDouble(price)
        parcel.writeDouble(memberPrice)
        parcel.writeInt(isRights)
        parcel.writeInt(isSuperRights)
        parcel.writeInt(leftNum)
        parcel.writeInt(viewCount)
        parcel.writeString(videoUrl)
        parcel.writeString(audioUrl)
        parcel.writeString(preVideoUrl)
        parcel.writeString(preAudioUrl)
        parcel.writeInt(examPaperId)
        parcel.writeInt(examed)
        parcel.writeInt(examQuestionCount)
        parcel.writeInt(duration)
        parcel.writeInt(progress)
        parcel.writeInt(playPower)
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field Android looks up when
     * unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<VAMediaInfo> {
        override fun createFromParcel(parcel: Parcel): VAMediaInfo {
            return VAMediaInfo(parcel)
        }

        override fun newArray(size: Int): Array<VAMediaInfo?> {
            // The framework fills the null slots afterward.
            return arrayOfNulls(size)
        }
    }


}
