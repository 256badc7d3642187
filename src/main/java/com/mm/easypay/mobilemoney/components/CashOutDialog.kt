/*
 * A dialog whose setters fill its labels and wire its confirm and cancel buttons; the caller sets
 * the values after constructing it and then shows it.
 */
package com.mm.easypay.mobilemoney.components

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.Button
import com.mm.easypay.mobilemoney.R
import org.mmtextview.components.MMTextView

/**
 * Shows a customer cash out's details and takes the code the customer received (etOtp).
 */
class CashOutDialog(context: Context) : Dialog(context) {

    /**
     * The layout is set at construction, so every setter's findViewById finds its view.
     */
    init {
        setContentView(R.layout.dialog_cash_out)
    }

    fun setPaymentType(paymentType: String) {
        findViewById<MMTextView>(R.id.tvPaymentType).text = paymentType
    }

    fun setSenderNumber(number: String) {
        findViewById<MMTextView>(R.id.tvSenderNumber).text = number
    }

    fun setRecipientNumber(number: String) {
        findViewById<MMTextView>(R.id.tvRecipientNumber).text = number
    }

    fun setVoucherId(voucherId: String) {
        findViewById<MMTextView>(R.id.tvVoucherId).text = voucherId
    }

    /**
     * Neither button dismisses the dialog by itself; the given listener has to.
     */
    fun setPositiveButton(listener: View.OnClickListener) {
        findViewById<Button>(R.id.btnConfirm).setOnClickListener(listener)
    }

    fun setNegativeButton(listener: View.OnClickListener) {
        findViewById<Button>(R.id.btnCancel).setOnClickListener(listener)
    }
}
