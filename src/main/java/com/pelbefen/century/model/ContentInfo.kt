/*
 * Wraps one nullable name as a Parcelable: writeToParcel stores it as one string, and the Parcel
 * constructor reads it back.
 */
package com.pelbefen.century.model

import android.os.Parcel
import android.os.Parcelable

data class ContentInfo(val name: String?): Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR because Android locates a Parcelable's factory through a static field with
     * that name.
     */
    companion object CREATOR : Parcelable.Creator<ContentInfo> {
        override fun createFromParcel(parcel: Parcel): ContentInfo {
            return ContentInfo(parcel)
        }

        override fun newArray(size: Int): Array<ContentInfo?> {
            return arrayOfNulls(size)
        }
    }
}
