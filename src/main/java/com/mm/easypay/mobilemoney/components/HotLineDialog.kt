/*
 * Shows the given adapter's rows in a dialog list with a cancel button that closes it.
 */
package com.mm.easypay.mobilemoney.components

import android.app.Dialog
import android.content.Context
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mm.easypay.mobilemoney.R
import com.mm.easypay.mobilemoney.adapters.HotLineAdapter

/**
 * Lists the hotline numbers; a tap on one goes to the adapter's listener.
 */
class HotLineDialog(context: Context, adapter: HotLineAdapter) : Dialog(context) {

    init {
        setContentView(R.layout.dialog_hotline)
        findViewById<RecyclerView>(R.id.rvHotLine).apply {
            layoutManager = LinearLayoutManager(context)
            // this.adapter is the list's property; the bare adapter is the constructor parameter,
            // which as a local name wins over the receiver's member.
            this.adapter = adapter
        }
        findViewById<Button>(R.id.btnCancel).setOnClickListener { dismiss() }
    }
}
