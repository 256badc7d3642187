/*
 * Lists NotiEntity records in a recycler list. BaseRecyclerAdapter holds the data and binds the
 * rows, and each NotificationViewHolder made here is handed the delegate.
 */
package com.mm.easypay.mobilemoney.adapters

import android.content.Context
import android.view.ViewGroup

import com.mm.easypay.mobilemoney.NotiDelegate
import com.mm.easypay.mobilemoney.R
import com.mm.easypay.mobilemoney.adapters.viewholder.BaseViewHolder
import com.mm.easypay.mobilemoney.adapters.viewholder.NotificationViewHolder
import com.mm.easypay.mobilemoney.datas.local.entity.NotiEntity

class NotificationAdapter(context: Context, var delegate: NotiDelegate)
    : BaseRecyclerAdapter<NotificationViewHolder, NotiEntity>(context) {
    /**
     * viewType is ignored, so every row inflates view_holder_noti.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<NotiEntity> {
        val view = mLayoutInflator.inflate(R.layout.view_holder_noti, parent, false)
        return NotificationViewHolder(view,delegate)
    }
}
