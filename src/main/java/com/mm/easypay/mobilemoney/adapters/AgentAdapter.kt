/*
 * Shows agent rows from the base adapter's mData with one extra footer row after them, and asks
 * the delegate for the next page as the user scrolls near the end. The footer shows a spinner
 * while more pages may come and an end label once isLastPage(true) has been called. The owner
 * should call isLoading(true) while a page request runs and isLoading(false) after it, because
 * both flags decide whether a bind starts another loadMore.
 */
package com.mm.easypay.mobilemoney.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import com.mm.easypay.mobilemoney.AgentDelegate
import com.mm.easypay.mobilemoney.R
import com.mm.easypay.mobilemoney.adapters.viewholder.AgentViewHolder
import com.mm.easypay.mobilemoney.adapters.viewholder.BaseViewHolder
import com.mm.easypay.mobilemoney.adapters.viewholder.LoadMoreViewHolder
import com.mm.easypay.mobilemoney.datas.AgentVO

import org.mmtextview.components.MMTextView

class AgentAdapter(context: Context, var delegate: AgentDelegate) : BaseRecyclerAdapter<AgentViewHolder, AgentVO>(context) {
    private var isLoading: Boolean =false
    private var lastPage: Boolean =false
    /**
     * View type for the footer row, which getItemViewType gives only to the slot after the last
     * data row.
     */
    private val VIEW_TYPE_LOADING = 1
    /**
     * View type for every data row.
     */
    private var VIEW_TYPE_ITEM = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<AgentVO> {
        val holder: BaseViewHolder<AgentVO>

        if (viewType == VIEW_TYPE_ITEM) {
            val view = mLayoutInflator.inflate(R.layout.view_holder_agent, parent, false)
            holder = AgentViewHolder(view, delegate)
        } else {
            val view = mLayoutInflator.inflate(R.layout.view_holder_loadmore, parent, false)
            holder = LoadMoreViewHolder(view)
        }
        return holder
    }

    override fun onBindViewHolder(holder: BaseViewHolder<AgentVO>, position: Int) {
        if (holder is AgentViewHolder) {
            super.onBindViewHolder(holder, position)
        } else {
            // The footer spinner is hidden once the last page is reached and tvLast shown; tvLast
            // is hidden while more pages may come.
            if (lastPage) {
                (holder.itemView.findViewById(R.id.loading) as ProgressBar).visibility =
                    View.GONE
                holder.itemView.findViewById<MMTextView>(R.id.tvLast).visibility = View.VISIBLE
            } else {
                (holder.itemView.findViewById(R.id.loading) as ProgressBar).visibility =
                    View.VISIBLE
                holder.itemView.findViewById<MMTextView>(R.id.tvLast).visibility = View.GONE
            }
        }

        // The load fires while binding the third-from-last data row, e.g. position 17 when mData
        // holds 20 agents, and only if no request is running and the last page has not been
        // reached.
        if (position == mData!!.size - 3 && !lastPage && !isLoading) {
            delegate.loadMore()

        }

    }

    fun isLastPage(lastPage: Boolean) {
        this.lastPage = lastPage
        // Redraws every row so the footer is bound again and switches from spinner to end label.
        notifyDataSetChanged()
    }

    fun isLoading(isLoading: Boolean) {
        // Only stores the flag that gates loadMore; nothing is redrawn.
        this.isLoading = isLoading
    }

    override fun getItemViewType(position: Int): Int {
        // The footer index equals the data size, e.g. with 10 agents position 10 is the footer and
        // positions 0 to 9 are agents.
        return if (mData!!.size == position) VIEW_TYPE_LOADING else VIEW_TYPE_ITEM
    }

    // One extra slot for the load-more footer
    override fun getItemCount(): Int {
        return if(mData== null) 0 else (mData!!.size + 1)
    }
}
