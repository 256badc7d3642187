/*
 * Binds an AgentVO into a row's name, type, address and phone views and passes the bound agent to
 * the AgentDelegate when the row is tapped. setData must run before a tap so agentVO holds the
 * row's current item; until then a tap reports a default AgentVO. Long presses return false and so
 * are not consumed.
 */
package com.mm.easypay.mobilemoney.adapters.viewholder

import android.view.View
import com.mm.easypay.mobilemoney.AgentDelegate
import com.mm.easypay.mobilemoney.R
import com.mm.easypay.mobilemoney.datas.AgentVO
import org.mmtextview.components.MMTextView

/**
 * View Holder for agent
 */
class AgentViewHolder(itemView: View, var delegate: AgentDelegate) : BaseViewHolder<AgentVO>(itemView) {

    override fun onLongClick(v: View): Boolean {
        return false
    }

    override fun onClick(v: View) {
        delegate.clickAgent(agentVO)
    }

    var agentVO: AgentVO = AgentVO()

    /**
     * A null or empty shopName shows contactName instead.
     */
    override fun setData(data: AgentVO) {
        if (!data.shopName.isNullOrEmpty()) {
            itemView.findViewById<MMTextView>(R.id.tvName).text = data.shopName ?: ""
        } else {
            itemView.findViewById<MMTextView>(R.id.tvName).text = data.contactName ?: ""
        }
        itemView.findViewById<MMTextView>(R.id.tvType).text = data.agentType ?: ""
        itemView.findViewById<MMTextView>(R.id.tvDivision).text = data.address ?: ""
        itemView.findViewById<MMTextView>(R.id.tvPhoneNumber).text = data.phoneNumber ?: ""
        // Stored after the views are filled so onClick reports the item this recycled row now
        // shows.
        agentVO = data
    }

}
