/*
 * Shows an amount as a selectable button in a list row and hands the last bound AmountVO to the
 * AmountClickDelegate on a tap. Selection is not changed here; the button restyles only when the
 * adapter calls setData again with a new isSelected value.
 */
package com.mm.easypay.mobilemoney.adapters.viewholder

import android.graphics.Color
import android.view.View
import com.mm.easypay.mobilemoney.AmountClickDelegate
import com.mm.easypay.mobilemoney.R
import com.mm.easypay.mobilemoney.datas.AmountVO
import org.mmtextview.components.MMTextView

/**
 * View Holder for amount
 */
class AmountViewHolder(itemView: View, var delegate: AmountClickDelegate) :
    BaseViewHolder<AmountVO>(itemView) {

    override fun onLongClick(v: View): Boolean {
        return false
    }

    override fun onClick(v: View) {
        delegate.clickAmount(amountVO)
    }

    var amountVO: AmountVO = AmountVO()
    override fun setData(data: AmountVO) {
        itemView.findViewById<MMTextView>(R.id.btnAmount).text = data.amount
        amountVO = data
        // Selected rows get the rounded background with white text; others get the black outline
        // with black text.
        if (data.isSelected) {
            itemView.findViewById<MMTextView>(R.id.btnAmount)
                .setBackgroundResource(R.drawable.roundedcorner)
            itemView.findViewById<MMTextView>(R.id.btnAmount).setTextColor(Color.WHITE)
        } else {
            itemView.findViewById<MMTextView>(R.id.btnAmount)
                .setBackgroundResource(R.drawable.round_rect_black_line)
            itemView.findViewById<MMTextView>(R.id.btnAmount).setTextColor(Color.BLACK)
        }
    }
}
