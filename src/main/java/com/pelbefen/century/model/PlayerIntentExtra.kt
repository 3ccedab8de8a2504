/*
 * Packs player launch parameters into a Parcelable for Intent extras. The parcel constructor and
 * writeToParcel must keep the same field order.
 */
package com.pelbefen.century.model

import android.os.Parcel
import android.os.Parcelable

class PlayerIntentExtra(var rightType: Int = 0,
                        var labelId: Int = -1,
                        var sortName: String? = "sort",
                        var playPosition: Int = -1,
                        var columnFirId: Int = 0
) : Parcelable {
  /**
   * Reads the fields as Int, Int, String, Int, Int, matching the write order; reordering either
   * side shifts every later value.
   */
  constructor(parcel: Parcel) : this(
      parcel.readInt(),
      parcel.readInt(),
      parcel.readString(),
      parcel.readInt(),
      parcel.readInt()
  ) {
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeInt(rightType)
    parcel.writeInt(labelId)
    parcel.writeString(sortName)
    parcel.writeInt(playPosition)
    parcel.writeInt(columnFirId)
  }

  /**
   * Zero means the parcel holds no file descriptors.
   */
  override fun describeContents(): Int {
    return 0
  }

  /**
   * Naming the companion CREATOR exposes the static field Android looks up when unparceling.
   */
  companion object CREATOR : Parcelable.Creator<PlayerIntentExtra> {
    override fun createFromParcel(parcel: Parcel): PlayerIntentExtra {
      return PlayerIntentExtra(parcel)
    }

    override fun newArray(size: Int): Array<PlayerIntentExtra?> {
      return arrayOfNulls(size)
    }
  }

}
