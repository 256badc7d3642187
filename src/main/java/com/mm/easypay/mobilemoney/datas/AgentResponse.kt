/*
 * Wraps a JSON reply: the data array becomes agentList of AgentVO, alongside its count.
 */
package com.mm.easypay.mobilemoney.datas

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AgentResponse (
    @Expose @SerializedName("data")
    var agentList: List<AgentVO>? = ArrayList(),
    @Expose @SerializedName("count")
    var count: Int = 0

    )
