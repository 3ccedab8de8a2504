/*
 * Holds one course child entry's playback, pricing, progress and exam fields and passes it between
 * Android components as a Parcelable. writeToParcel writes the fields in a fixed order; CREATOR
 * rebuilds the object through the Parcel constructor, which reads them back in that same order.
 */
package com.pelbefen.century.model

import android.os.Parcel
import android.os.Parcelable

data class CourseChildInfo(
    val name: String?,
    var duration: Int = 0,
    var id: Int = -1,
    var parentId: Int = -1,
    var resourceId: Int = -1,
    var playPower: Int = -1,
    var prelisten: Int = -1,
    var preview: Int = -1,
    var price: Float = 0F,
    var progress: Int = 0,
    var isRight: Int = 0,
    var examed: Int = 0,
    var examQuestionCount: Int = 0,
    var paperId: Int = 0,
    var chapterPosition: Int = -1
) : Parcelable {

    /**
     * A Parcel stores values without names, so adding, removing or reordering a field must change
     * this list and writeToParcel together.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readFloat(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // name is nullable; writeString accepts null and readString gives it back as null.
        parcel.writeString(name)
        parcel.writeInt(duration)
        parcel.writeInt(id)
        parcel.writeInt(parentId)
        parcel.writeInt(resourceId)
        parcel.writeInt(playPower)
        parcel.writeInt(prelisten)
        parcel.writeInt(preview)
        // price is the only Float, so reading it with readInt would shift every value after it.
        parcel.writeFloat(price)
        parcel.writeInt(progress)
        parcel.writeInt(isRight)
        parcel.writeInt(examed)
        parcel.writeInt(examQuestionCount)
        parcel.writeInt(paperId)
        parcel.writeInt(chapterPosition)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CourseChildInfo> {
        override fun createFromParcel(parcel: Parcel): CourseChildInfo {
            return CourseChildInfo(parcel)
        }

        /**
         * Returns an all-null array for the framework to fill.
         */
        override fun newArray(size: Int): Array<CourseChildInfo?> {
            return arrayOfNulls(size)
        }
    }

}
