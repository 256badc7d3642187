/*
 * Fills a favourite-transaction row with name, amount, date and a recipient parsed from the url.
 * Only the Repeat button reaches the FavouriteClickDelegate, with the bound FavouriteVO; taps and
 * long presses on the row do nothing.
 */
package com.mm.easypay.mobilemoney.adapters.viewholder

import android.view.View
import android.widget.Button
import androidx.core.content.ContextCompat
import com.mm.easypay.mobilemoney.FavouriteClickDelegate
import com.mm.easypay.mobilemoney.R
import com.mm.easypay.mobilemoney.datas.FavouriteVO
import org.mmtextview.components.MMTextView

/**
 * View Holder for favourite list
 */
class FavouriteViewHolder(itemView: View, var delegate: FavouriteClickDelegate) :
    BaseViewHolder<FavouriteVO>(itemView) {
    override fun onClick(v: View) {

    }

    override fun onLongClick(v: View): Boolean {
        return false
    }

    override fun setData(data: FavouriteVO) {

        itemView.findViewById<MMTextView>(R.id.tvName).text = data.name
        itemView.findViewById<MMTextView>(R.id.tvAmount).text = data.amount
        itemView.findViewById<MMTextView>(R.id.tvDateShow).text = data.txDate
        // An amount containing a minus sign, like "-5000", turns orange; any other value,
        // including null read as empty, turns green.
        if ((data.amount ?: "").contains("-")) {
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
        // The recipient is the part after "_" in the fourth "|"-separated field of the url
        val list : List<String> = data.url?.split("|") ?: emptyList()
        // For url "a|b|c|x_y" the fourth field is "x_y" and index 1 gives "y"; the url needs at
        // least four fields and an underscore in the fourth, or these lookups throw.
        var res = list[3]
        val mylist : List<String> = res.split("_")
        res = mylist[1];
        itemView.findViewById<MMTextView>(R.id.tvToCustomer).text = "To: " + res
        itemView.findViewById<Button>(R.id.btnRepeat).setOnClickListener {
            delegate.clickRepeat(data)
        }

    }
}
