/*
 * Holds one mini-statement row as five strings and implements Parcelable so it can be passed in an
 * Intent or Bundle. writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.mm.easypay.mobilemoney.datas

import android.os.Parcel
import android.os.Parcelable

class MiniStatementVO(
    var type: String = "",
    var amount: String = "",
    var date: String = "",
    var txnId1: String = "",
    var txnId2: String = "",
) : Parcelable {
    /**
     * Reads the strings back in the order they were written. A null string from the parcel throws
     * at the !! instead of falling back to an empty default.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(amount)
        parcel.writeString(date)
        parcel.writeString(txnId1)
        parcel.writeString(txnId2)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes the static field Android looks up to rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<MiniStatementVO> {
        override fun createFromParcel(parcel: Parcel): MiniStatementVO {
            return MiniStatementVO(parcel)
        }

        override fun newArray(size: Int): Array<MiniStatementVO?> {
            return arrayOfNulls(size)
        }
    }

}
