/*
 * Gson model of a state or region, where code, descEN and descMM are read from JSON keys with
 * different names.
 */
package com.mm.easypay.mobilemoney.datas

import com.google.gson.annotations.SerializedName

class RegionVO(
    @SerializedName("id")
    var id: Long? = null,

    @SerializedName("stateRegionCode")
    var code: String? = null,

    @SerializedName("stateRegionDescEN")
    var descEN: String? = null,

    @SerializedName("stateRegionDescMM")
    var descMM: String? = null,
) {
    /**
     * Shows descMM, or an empty string when it is null, so the text is never "null".
     */
    override fun toString(): String {
        return descMM.orEmpty()
    }
}
