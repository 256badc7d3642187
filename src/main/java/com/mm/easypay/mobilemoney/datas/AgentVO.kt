/*
 * Describes one agent record as Gson reads it from JSON, with each property bound to its
 * SerializedName key. As a data class, it gets equals, hashCode and copy over all eighteen
 * properties, so two agents compare equal only when every field matches.
 */
package com.mm.easypay.mobilemoney.datas

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AgentVO(
    @Expose @SerializedName("id")
    var id: Long? = 0,
    @Expose @SerializedName("recordRegId")
    var recordRegId: Long? = 0,
    @Expose @SerializedName("recordUpdId")
    var recordUpdId: Long? = 0,
    @Expose @SerializedName("recordRegDate")
    var recordRegDate: String? = "",
    @Expose @SerializedName("recordUpdDate")
    var recordUpdDate: String? = "",
    @Expose @SerializedName("code")
    var code: String? = "",
    @Expose @SerializedName("agentType")
    var agentType: String? ="",
    @Expose @SerializedName("agentGroup")
    var agentGroup: String? ="",
    @Expose @SerializedName("headAgentId")
    var headAgentId: String? ="",
    @Expose @SerializedName("division")
    var division: String? ="",
    @Expose @SerializedName("township")
    var township: String? ="",
    @Expose @SerializedName("shopName")
    var shopName: String? ="",
    @Expose @SerializedName("contactName")
    var contactName: String? ="",
    @Expose @SerializedName("phoneNumber")
    var phoneNumber: String? ="",
    @Expose @SerializedName("contactPhoneNumber")
    var contactPhoneNumber: String? ="",
    @Expose @SerializedName("address")
    var address: String? ="",
    @Expose @SerializedName("closingBalance")
    var closingBalance: String? ="",
    @Expose @SerializedName("headAgent")
    var headAgent: String? = ""
)
