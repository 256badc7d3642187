/*
 * Splits the mini statement's text into records once, at construction, and shows each in a plain
 * text row whose taps report the row's position.
 */
package com.mm.easypay.mobilemoney.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mm.easypay.mobilemoney.datas.MiniStatementResponse

/**
 * One row per record of the mini statement (its "| "-separated records), each shown as it came.
 */
class MinStatementAdapter(data: MiniStatementResponse, private val listener: OnItemClickListener) :
    RecyclerView.Adapter<MinStatementAdapter.RecordViewHolder>() {

    /**
     * The last piece is always dropped: "A| B| " splits into A, B and an empty tail, leaving two
     * records; a null message gives no records.
     */
    private val records = data.messageForMobileApp.orEmpty().split("| ").dropLast(1)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecordViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false)
        return RecordViewHolder(view)
    }

    /**
     * Rows can be cast to TextView because simple_list_item_1's root is one.
     */
    override fun onBindViewHolder(holder: RecordViewHolder, position: Int) {
        (holder.itemView as TextView).text = records[position]
    }

    override fun getItemCount(): Int = records.size

    inner class RecordViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener { listener.onItemClick(adapterPosition) }
        }
    }
}
