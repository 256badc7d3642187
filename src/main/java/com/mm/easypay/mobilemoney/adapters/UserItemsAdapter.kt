/*
 * Lists user items in a recycler list. BaseRecyclerAdapter holds the data and binds the rows,
 * while each UserItemViewHolder is built here and handed the delegate.
 */
package com.mm.easypay.mobilemoney.adapters

import android.content.Context
import android.view.ViewGroup

import com.mm.easypay.mobilemoney.R
import com.mm.easypay.mobilemoney.UserDelegate
import com.mm.easypay.mobilemoney.adapters.viewholder.BaseViewHolder
import com.mm.easypay.mobilemoney.adapters.viewholder.UserItemViewHolder
import com.mm.easypay.mobilemoney.datas.UserItemsVO

class UserItemsAdapter(context: Context, var delegate: UserDelegate)
    : BaseRecyclerAdapter<UserItemViewHolder, UserItemsVO>(context) {
    /**
     * viewType is ignored, so every row uses the view_holder_user_item layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<UserItemsVO> {
        val view = mLayoutInflator.inflate(R.layout.view_holder_user_item, parent, false)
        return UserItemViewHolder(view,delegate)
    }

}
