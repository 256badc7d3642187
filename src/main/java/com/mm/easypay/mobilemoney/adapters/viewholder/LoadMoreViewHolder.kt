package com.mm.easypay.mobilemoney.adapters.viewholder

import android.view.View

/**
 * The list's footer row (spinner or "last page" text); it shows no item and ignores taps.
 */
class LoadMoreViewHolder<W>(itemView: View) : BaseViewHolder<W>(itemView) {
    /**
     * The footer shows no item, so whatever it is given is ignored.
     */
    override fun setData(data: W) {}

    override fun onClick(v: View?) {}

    override fun onLongClick(v: View?): Boolean = false
}
