/*
 * A dialog that shows one mini-statement entry: type, amount, date and two transaction ids, with a
 * single OK button. Values set through setText or the properties, and the listener from
 * setPositiveButton, must be in place before the dialog is shown, because onCreate copies them
 * into the views once. A touch outside the dialog does not close it.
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

class MiniStatementDialog : Dialog {
    var amount: String? = null
    var date: String? = null
    var tnxId: String? = null
    var tnxId2: String? = null
    var type: String? = null
    private var btYesListener: View.OnClickListener? = null
    /**
     * Defaults to "OK"; assign before showing to relabel the button, while null leaves it blank.
     */
    var btnOkText: String? = "OK"

    constructor(context: Context) : super(context) {}
    constructor(context: Context, themeResId: Int) : super(context, themeResId) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCanceledOnTouchOutside(false)
        setContentView(R.layout.dialog_ministatement)
        findViewById<Button>(R.id.btnOK).also { it.text = btnOkText }
        findViewById<MMTextView>(R.id.tvType).apply {
            text = type
        }
        findViewById<MMTextView>(R.id.tvAmount).apply {
            text = amount
        }
        findViewById<MMTextView>(R.id.tvDate).apply {
            text = date
        }
        findViewById<MMTextView>(R.id.tvTxnId).apply {
            text = tnxId
        }
        findViewById<MMTextView>(R.id.tvTxnId2).apply {
            text = tnxId2
        }
        // The OK button does not dismiss the dialog by itself; it runs only the stored listener,
        // and nothing if setPositiveButton was never called.
        findViewById<Button>(R.id.btnOK).also { it.setOnClickListener(btYesListener) }
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    }

    /**
     * Stores all five values together; on a dialog that is already created the views do not
     * change, since they are filled only in onCreate.
     */
    fun setText(type: String, amount: String, date: String, tnxId: String, tnxId2: String) {
        this.type = type
        this.amount = amount
        this.date = date
        this.tnxId = tnxId
        this.tnxId2 = tnxId2

    }


    fun setPositiveButton(listener: View.OnClickListener) {
        btYesListener = listener
    }
}
