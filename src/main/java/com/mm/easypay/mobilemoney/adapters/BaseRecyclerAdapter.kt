/*
 * Base of the list adapters: rows live in mData, replaced wholesale by setNewDataList, and each
 * bound row passes its item to the holder's setData.
 */
package com.mm.easypay.mobilemoney.adapters

import android.content.Context
import android.view.LayoutInflater
import androidx.recyclerview.widget.RecyclerView
import com.mm.easypay.mobilemoney.adapters.viewholder.BaseViewHolder

/**
 * A list adapter over items of type W; each row's holder is handed its item to show.
 */
abstract class BaseRecyclerAdapter<T, W>(context: Context) : RecyclerView.Adapter<BaseViewHolder<W>>() {
    protected val mLayoutInflator: LayoutInflater = LayoutInflater.from(context)
    protected var mData: MutableList<W>? = null

    override fun onBindViewHolder(holder: BaseViewHolder<W>, position: Int) {
        holder.setData(mData!![position])
    }

    override fun getItemCount(): Int = mData?.size ?: 0

    fun setNewDataList(list: List<W>?) {
        // A copy, so later changes to the caller's list don't reach the adapter until it is set
        // again; null becomes an empty list.
        mData = list.orEmpty().toMutableList()
        notifyDataSetChanged()
    }

    fun clearData() {
        mData?.clear()
        notifyDataSetChanged()
    }

    fun removeData(data: W, position: Int) {
        mData?.remove(data)
        notifyItemRemoved(position)
    }
}
