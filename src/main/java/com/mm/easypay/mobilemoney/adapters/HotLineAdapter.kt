/*
 * Shows a fixed list of hotline strings, one text row each, and reports the tapped string to the
 * listener. Each holder sets itself as its row's click listener when it is created. On a tap it
 * reads the string at the holder's current adapterPosition, so binding only has to set the text.
 */
package com.mm.easypay.mobilemoney.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.mm.easypay.mobilemoney.R

import org.mmtextview.components.MMTextView

/**
 * The list is taken once, in the constructor, and its size is the row count.
 */
class HotLineAdapter(private val mDataset: List<String>, internal var recyclerViewItemClickListener: RecyclerViewItemClickListener) : RecyclerView.Adapter<HotLineAdapter.HotLineViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HotLineViewHolder {
        val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_hotline, parent, false)
        return HotLineViewHolder(v)
    }

    override fun onBindViewHolder(hotLineViewHolder: HotLineViewHolder, position: Int) {

            hotLineViewHolder.mTextView.text=mDataset[position]

    }

    override fun getItemCount(): Int {
        return mDataset.size
    }

    /**
     * Receives the text of the tapped row rather than its position.
     */
    interface RecyclerViewItemClickListener {
        fun clickOnItem(data: String)
    }

    inner class HotLineViewHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {
        var mTextView: MMTextView

        init {
            // The view is looked up once per holder and reused on every later bind.
            mTextView = v.findViewById(R.id.tv_item_hotline)
            v.setOnClickListener(this)
        }


        override fun onClick(v: View) {
            // The position is read at tap time, so a holder that has been reused for another row
            // reports that row's string.
            val str = mDataset[adapterPosition]
            recyclerViewItemClickListener.clickOnItem(str)
        }
    }
}
