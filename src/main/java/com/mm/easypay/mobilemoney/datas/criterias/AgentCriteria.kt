/*
 * Agent query criteria; agentStatus defaults to ACTIVE, and the other filters default to empty
 * values.
 */
package com.mm.easypay.mobilemoney.datas.criterias

class AgentCriteria(
    var orderBy: String = "",
    var pageNumber: Int = 0,
    var division: String? = "",
    var township: String? = "",
    var agentStatus: String? = "ACTIVE",
)
