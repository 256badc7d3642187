/*
 * Holds one advertisement as Gson maps it from JSON keys; each field is nullable and defaults to
 * zero or empty when its key is absent.
 */
package com.mm.easypay.mobilemoney.datas

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AdvertisementVO(
    @Expose
    @SerializedName("id")
    var id: Long? =0,
    @Expose
    @SerializedName("contentId")
    var contentId: Long? =0,
    @Expose
    @SerializedName("url")
    var url: String? ="",
    @Expose
    @SerializedName("description")
    var description: String? ="",
    @Expose
    @SerializedName("advOrder")
    var advOrder: Int? =0)
