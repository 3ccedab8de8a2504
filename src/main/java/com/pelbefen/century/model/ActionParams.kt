/*
 * A Parcelable holder for a course's rights, prices, ids, chapter flag, counts and progress.
 * writeToParcel and the Parcel constructor must handle all thirteen fields in the same order and
 * with the same types. CREATOR rebuilds instances through that constructor.
 */
package com.pelbefen.century.model

import android.os.Parcel
import android.os.Parcelable

data class ActionParams(
    var isRights: Int, ////是否拥有权益,0-无,1-有
    var isSuperRights: Int, ////是否拥有超级权益,0-无,1-有
    var price: Double, //原价
    var memberPrice: Double, ////会员价(0或null为免费)
    var rightsType: Int,  ////权益类型,1-会员,2-单品(仅当isRights=1时有值)
    var mediaId: Int,   //跳转需要的播放id
    var goodId: Int,  //商品id
    var goodType: Int, ////课程类型,1-音频课,2-视频课,3-电子课
    var hasChapter: Boolean, ////是否含有章节
    var leftNum: Int, ////课时数
    var isCollected: Int, ////是否收藏课程 0 未收藏  1 收藏
    var commentCount: Int,
    var productProgress: Int = 0 ////当前用户学习的进度（取这个产品最新学习的记录的进度值）
) : Parcelable {
    /**
     * Reads values in exactly the order writeToParcel writes them. Adding or moving a field on
     * only one side shifts every later value.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readByte() != 0.toByte(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(isRights)
        parcel.writeInt(isSuperRights)
        parcel.writeDouble(price)
        parcel.writeDouble(memberPrice)
        parcel.writeInt(rightsType)
        parcel.writeInt(mediaId)
        parcel.writeInt(goodId)
        parcel.writeInt(goodType)
        // hasChapter is stored as a byte, and the reader above treats any nonzero byte as true.
        parcel.writeByte(if (hasChapter) 1 else 0)
        parcel.writeInt(leftNum)
        parcel.writeInt(isCollected)
        parcel.writeInt(commentCount)
        parcel.writeInt(productProgress)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ActionParams> {
        override fun createFromParcel(parcel: Parcel): ActionParams {
            return ActionParams(parcel)
        }

        /**
         * Returns an array of nulls of the given size for Parcel array reads.
         */
        override fun newArray(size: Int): Array<ActionParams?> {
            return arrayOfNulls(size)
        }
    }
}
