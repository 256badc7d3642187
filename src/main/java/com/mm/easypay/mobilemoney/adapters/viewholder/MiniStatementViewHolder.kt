/*
 * Binds a MiniStatementVO to a statement row: date, type, an amount coloured by direction, and
 * both transaction identifiers with labels. A tap hands the last bound item to the
 * MinistatmentClickDelegate; before any setData it sends a default MiniStatementVO. Long presses
 * return false and are left unconsumed.
 */
package com.mm.easypay.mobilemoney.adapters.viewholder

import android.view.View
import androidx.core.content.ContextCompat
import com.mm.easypay.mobilemoney.MinistatmentClickDelegate
import com.mm.easypay.mobilemoney.R
import com.mm.easypay.mobilemoney.datas.MiniStatementVO
import org.mmtextview.components.MMTextView

/**
 * View Holder for mini statement
 */
class MiniStatementViewHolder(itemView: View, var delegate: MinistatmentClickDelegate) :
    BaseViewHolder<MiniStatementVO>(itemView) {
    override fun onClick(v: View) {
        delegate.clickMiniStatement(miniStatementVO)
    }

    override fun onLongClick(v: View): Boolean {
        return false
    }

    var miniStatementVO: MiniStatementVO = MiniStatementVO()

    override fun setData(data: MiniStatementVO) {

        itemView.findViewById<MMTextView>(R.id.tvDate).text = data.date
        // Amount is non-null here, so no empty fallback is needed; a value like "-2,000" is
        // coloured orange and any other green.
        if (data.amount.contains("-")) {
            itemView.findViewById<MMTextView>(R.id.tvAmount).setTextColor(
                ContextCompat.getColor(
                    itemView.context,
                    R.color.md_orange_800
                )
            )
        } else {
            itemView.findViewById<MMTextView>(R.id.tvAmount).setTextColor(
                ContextCompat.getColor(
                    itemView.context,
                    R.color.md_green_A700
                )
            )
        }
        itemView.findViewById<MMTextView>(R.id.tvAmount).text = data.amount
        itemView.findViewById<MMTextView>(R.id.tvType).text = data.type
        // txnId1 fills the Transaction Id line and txnId2 the Transaction Reference line, each
        // with its label prefixed.
        itemView.findViewById<MMTextView>(R.id.tvTransaction).text = "Transaction Id: ${data.txnId1}"
        itemView.findViewById<MMTextView>(R.id.tvReference).text = "Transaction Reference: ${data.txnId2}"
        // Kept so a click reports the item last bound to this recycled row.
        miniStatementVO = data

    }
}
