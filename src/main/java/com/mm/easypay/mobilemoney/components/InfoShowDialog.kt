/*
 * A dialog that shows up to eight label and value rows describing a transaction, with confirm and
 * cancel buttons. Callers assign the nullable String properties and register listeners before the
 * dialog is first shown, because onCreate reads them only once while building the view. setData
 * reveals a row only when its property is non-null and writes a fixed label beside the value.
 * Several properties share one row, so the order of checks decides which label and value win.
 */
package com.mm.easypay.mobilemoney.components

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.mm.easypay.mobilemoney.R
import org.mmtextview.components.MMTextView

class InfoShowDialog(context: Context) : Dialog(context) {
    /**
     * Both listeners stay null until confirmButton or cancelButton stores one; onCreate attaches
     * whatever is held at that moment.
     */
    private var btnConfirmClick: View.OnClickListener? = null
    private var btnCancelClick: View.OnClickListener? = null


    /**
     * Each property maps to one row in setData; a null value leaves its row as the layout defines
     * it.
     */
    var paymentType: String? = null
    var agentId: String? = null
    var p2pAmount: String? = null
    var secPhNo: String? = null
    var secName: String? = null
    var secNRC: String? = null
    var recPhNo: String? = null
    var recName: String? = null
    var recNRC: String? = null

    var voucherId :String? = null
    var amount: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.info_show_layout)
        // The window fills the screen width, and its height wraps the visible rows.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // This must run after setContentView, since every findViewById in setData looks up views
        // in the inflated layout.
        setData()
        // If cancelButton was never called, a null listener is passed here and no click handler is
        // attached.
        findViewById<Button>(R.id.btnCancel).setOnClickListener(btnCancelClick)
        findViewById<Button>(R.id.btnConfirm).setOnClickListener(btnConfirmClick)

    }


    /**
     * Takes effect only if called before the first show, because the listener is attached in
     * onCreate and never re-attached.
     */
    fun confirmButton(listener: View.OnClickListener) {
        btnConfirmClick = listener
    }

    fun cancelButton(listener: View.OnClickListener) {
        btnCancelClick = listener
    }

    /**
     * Rows 2, 3 and 6 each serve two properties (agentId/secPhNo, p2pAmount/secName,
     * recName/voucherId), and the later check overwrites the earlier one's label and value.
     */
    private fun setData() {
        if (paymentType != null) {
            findViewById<MMTextView>(R.id.tvLabel1).visibility = View.VISIBLE
            findViewById<MMTextView>(R.id.tvValue1).visibility = View.VISIBLE
            findViewById<MMTextView>(R.id.tvLabel1).text = "Payment Type"
            findViewById<MMTextView>(R.id.tvValue1).text = paymentType
        }
        if (agentId != null) {
            findViewById<MMTextView>(R.id.tvLabel2).visibility = View.VISIBLE
            findViewById<MMTextView>(R.id.tvValue2).visibility = View.VISIBLE
            findViewById<MMTextView>(R.id.tvLabel2).text = "Agent Id"
            findViewById<MMTextView>(R.id.tvValue2).text = agentId
        }
        if (p2pAmount != null) {
            findViewById<MMTextView>(R.id.tvLabel3).visibility = View.VISIBLE
            findViewById<MMTextView>(R.id.tvValue3).visibility = View.VISIBLE
            findViewById<MMTextView>(R.id.tvLabel3).text = "Amount"
            findViewById<MMTextView>(R.id.tvValue3).text = p2pAmount
        }

        // If agentId is also set, row 2 ends up showing "Sender Mobile Number" with secPhNo, not
        // the agent id.
        if (secPhNo != null) {
            findViewById<MMTextView>(R.id.tvLabel2).visibility = View.VISIBLE
            findViewById<MMTextView>(R.id.tvValue2).visibility = View.VISIBLE
            findViewById<MMTextView>(R.id.tvLabel2).text = "Sender Mobile Number"
            findViewById<MMTextView>(R.id.tvValue2).text = secPhNo
        }

        // If p2pAmount is also set, row 3 ends up as "Sender Name" with secName.
        if (secName != null) {
            findViewById<MMTextView>(R.id.tvLabel3).visibility = View.VISIBLE
            findViewById<MMTextView>(R.id.tvValue3).visibility = View.VISIBLE
            findViewById<MMTextView>(R.id.tvLabel3).text = "Sender Name"
            findViewById<MMTextView>(R.id.tvValue3).text = secName
        }


        if (secNRC != null) {
            findViewById<MMTextView>(R.id.tvLabel4).visibility = View.VISIBLE
            findViewById<MMTextView>(R.id.tvValue4).visibility = View.VISIBLE
            findViewById<MMTextView>(R.id.tvLabel4).text = "Sender NRC"
            findViewById<MMTextView>(R.id.tvValue4).text = secNRC
        }

        if (recPhNo != null) {
            findViewById<MMTextView>(R.id.tvLabel5).visibility = View.VISIBLE
            findViewById<MMTextView>(R.id.tvValue5).visibility = View.VISIBLE
            findViewById<MMTextView>(R.id.tvLabel5).text = "Recipient Mobile Number"
            findViewById<MMTextView>(R.id.tvValue5).text = recPhNo
        }

        if (recName != null) {
            findViewById<MMTextView>(R.id.tvLabel6).visibility = View.VISIBLE
            findViewById<MMTextView>(R.id.tvValue6).visibility = View.VISIBLE
            findViewById<MMTextView>(R.id.tvLabel6).text = "Recipient Name"
            findViewById<MMTextView>(R.id.tvValue6).text = recName
        }

        if (recNRC != null) {
            findViewById<MMTextView>(R.id.tvLabel7).visibility = View.VISIBLE
            findViewById<MMTextView>(R.id.tvValue7).visibility = View.VISIBLE
            findViewById<MMTextView>(R.id.tvLabel7).text = "Recipient NRC"
            findViewById<MMTextView>(R.id.tvValue7).text = recNRC
        }

        // The "Amount" label also appears on row 3 for p2pAmount, so both amounts can show at once
        // on different rows.
        if (amount != null) {
            findViewById<MMTextView>(R.id.tvLabel8).visibility = View.VISIBLE
            findViewById<MMTextView>(R.id.tvValue8).visibility = View.VISIBLE
            findViewById<MMTextView>(R.id.tvLabel8).text = "Amount"
            findViewById<MMTextView>(R.id.tvValue8).text = amount
        }

        // With recName = "A" and voucherId = "V1" both set, row 6 finally reads "OTC ID" and "V1".
        if (voucherId != null) {
            findViewById<MMTextView>(R.id.tvLabel6).visibility = View.VISIBLE
            findViewById<MMTextView>(R.id.tvValue6).visibility = View.VISIBLE
            findViewById<MMTextView>(R.id.tvLabel6).text = "OTC ID"
            findViewById<MMTextView>(R.id.tvValue6).text = voucherId
        }


    }
}
