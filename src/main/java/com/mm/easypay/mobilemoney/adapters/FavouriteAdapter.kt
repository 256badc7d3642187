/*
 * Binds favourites into a recycler list, using the data list and binding from BaseRecyclerAdapter,
 * so only holder creation is defined here.
 */
package com.mm.easypay.mobilemoney.adapters

import android.content.Context
import android.view.ViewGroup

import com.mm.easypay.mobilemoney.FavouriteClickDelegate
import com.mm.easypay.mobilemoney.R
import com.mm.easypay.mobilemoney.adapters.viewholder.BaseViewHolder
import com.mm.easypay.mobilemoney.adapters.viewholder.FavouriteViewHolder
import com.mm.easypay.mobilemoney.datas.FavouriteVO

/**
 * One row per favourite; a row's repeat button goes to the delegate through the view holder.
 */
class FavouriteAdapter(context: Context, var delegate: FavouriteClickDelegate)
    : BaseRecyclerAdapter<FavouriteViewHolder, FavouriteVO>(context) {
    /**
     * viewType is ignored, so every row inflates view_holder_favourite and gets the same delegate.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<FavouriteVO> {
        val view = mLayoutInflator.inflate(R.layout.view_holder_favourite, parent, false)
        return FavouriteViewHolder(view,delegate)
    }
}
