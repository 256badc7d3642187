package com.mm.easypay.mobilemoney.adapters.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A base viewholder for basic click and long click actions for all others
 */
abstract class BaseViewHolder<W>(itemView: View) : RecyclerView.ViewHolder(itemView),
    View.OnClickListener,
    View.OnLongClickListener {
    /**
     * Subclasses keep their own bound item instead, so this stays null unless one assigns it.
     */
    protected var mData: W? = null

    /**
     * Every holder listens on the whole row, so subclasses only override onClick and onLongClick.
     */
    init {
        itemView.setOnClickListener(this)
        itemView.setOnLongClickListener(this)
    }

    abstract fun setData(data: W)

}
