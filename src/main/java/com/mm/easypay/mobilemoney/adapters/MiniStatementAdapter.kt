/*
 * Lists mini statement entries in a recycler list. BaseRecyclerAdapter holds the data and binds
 * the rows, while each MiniStatementViewHolder is inflated here and handed the delegate.
 */
package com.mm.easypay.mobilemoney.adapters

import android.content.Context
import android.view.ViewGroup

import com.mm.easypay.mobilemoney.MinistatmentClickDelegate
import com.mm.easypay.mobilemoney.R
import com.mm.easypay.mobilemoney.adapters.viewholder.BaseViewHolder
import com.mm.easypay.mobilemoney.adapters.viewholder.MiniStatementViewHolder
import com.mm.easypay.mobilemoney.datas.MiniStatementVO

class MiniStatementAdapter(context: Context, var delegate: MinistatmentClickDelegate)
    : BaseRecyclerAdapter<MiniStatementViewHolder, MiniStatementVO>(context) {
    /**
     * viewType is ignored, so every row uses the view_holder_mini_statement layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<MiniStatementVO> {
        val view = mLayoutInflator.inflate(R.layout.view_holder_mini_statement, parent, false)
        return MiniStatementViewHolder(view,delegate)
    }
}
