package com.renvodex.te2.core.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A point of interest: what its detail screen shows, the event held there and the ride that
 * fast track can be bought for.
 */
data class Poi(
    val id: String,
    val name: String,
    val description: String? = null,
    val associatedEventName: String? = null,
    val rideId: String? = null
) : Parcelable {

    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        dest.writeString(description)
        dest.writeString(associatedEventName)
        dest.writeString(rideId)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Poi> {
        override fun createFromParcel(parcel: Parcel) = Poi(parcel)

        override fun newArray(size: Int) = arrayOfNulls<Poi>(size)
    }
}
