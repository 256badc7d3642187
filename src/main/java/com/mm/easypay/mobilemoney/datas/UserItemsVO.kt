/*
 * A Parcelable holder for five labelled strings, with English and Myanmar labels, logo and request
 * URLs, and a status. writeToParcel and the Parcel constructor must keep the same order of the
 * five fields.
 */
package com.mm.easypay.mobilemoney.datas

import android.os.Parcel
import android.os.Parcelable

class UserItemsVO(
    var labelEn: String="",

    var labelMm: String="",

    var logoUrl: String ="",

    var requestUrl: String="",

    var status: String=""
): Parcelable{
    /**
     * Reads the fields in the order writeToParcel writes them, and throws if any string reads back
     * null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    ) {
    }

    /**
     * Each field defaults to an empty string and is non-null, so every written value is a string.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(labelEn)
        parcel.writeString(labelMm)
        parcel.writeString(logoUrl)
        parcel.writeString(requestUrl)
        parcel.writeString(status)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Lets Android rebuild instances from a Parcel and size arrays.
     */
    companion object CREATOR : Parcelable.Creator<UserItemsVO> {
        override fun createFromParcel(parcel: Parcel): UserItemsVO {
            return UserItemsVO(parcel)
        }

        override fun newArray(size: Int): Array<UserItemsVO?> {
            return arrayOfNulls(size)
        }
    }
}
