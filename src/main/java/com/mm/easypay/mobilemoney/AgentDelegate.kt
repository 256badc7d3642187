/*
 * Callback contract for agent list events: tapping an agent, tapping a phone number, and
 * requesting more items.
 */
package com.mm.easypay.mobilemoney

import com.mm.easypay.mobilemoney.datas.AgentVO

interface AgentDelegate {

    fun clickAgent(data: AgentVO)
    fun clickPhone(phNumber:String)
    fun loadMore()
}
