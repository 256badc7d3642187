/*
 * Lists amount choices in a recycler list. Each row is an AmountViewHolder built from
 * view_holder_amount and given the click delegate, while the data and binding come from
 * BaseRecyclerAdapter.
 */
package com.mm.easypay.mobilemoney.adapters

import android.content.Context
import android.view.ViewGroup

import com.mm.easypay.mobilemoney.AmountClickDelegate
import com.mm.easypay.mobilemoney.R
import com.mm.easypay.mobilemoney.adapters.viewholder.AmountViewHolder
import com.mm.easypay.mobilemoney.adapters.viewholder.BaseViewHolder
import com.mm.easypay.mobilemoney.datas.AmountVO

class AmountAdapter(context: Context, var delegate: AmountClickDelegate)
    : BaseRecyclerAdapter<AmountViewHolder, AmountVO>(context) {
    /**
     * viewType is ignored, so every row uses the same amount layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<AmountVO> {
        val view = mLayoutInflator.inflate(R.layout.view_holder_amount, parent, false)
        return AmountViewHolder(view, delegate)
    }
}
