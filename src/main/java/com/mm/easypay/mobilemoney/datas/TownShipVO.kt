/*
 * Gson model for a township, mapping JSON keys such as townshipCode and townshipDescMM onto
 * shorter property names.
 */
package com.mm.easypay.mobilemoney.datas

import com.google.gson.annotations.SerializedName

class TownShipVO(
    @SerializedName("id")
    var id: Long? = null,
    @SerializedName("townshipCode")
    var code: String? = null,
    @SerializedName("stateRegionCode")
    var regionCode: String? = null,
    @SerializedName("townshipDescEN")
    var descEN: String? = null,
    @SerializedName("townshipDescMM")
    var descMM: String? = null
) {
    /**
     * Shows the Myanmar description, or an empty string when it is null.
     */
    override fun toString() = descMM ?: ""
}
