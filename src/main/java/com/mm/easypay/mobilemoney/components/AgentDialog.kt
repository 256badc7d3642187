/*
 * Shows one agent's name, type, phone, division and address in a full-width dialog and hides each
 * row whose value is an empty string. The values and the OK listener must be set through setText
 * and setPositiveButton before the dialog is first shown, because onCreate reads them only then.
 * Tapping the phone row sends the number to the AgentDelegate.
 */
package com.mm.easypay.mobilemoney.components

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import com.mm.easypay.mobilemoney.AgentDelegate
import com.mm.easypay.mobilemoney.R
import org.mmtextview.components.MMTextView

class AgentDialog : Dialog {
    var name: String? = null
    var agentType: String? = null
    var phoneNumber: String? = null
    var division: String? = null
    var address: String? = null
    private var btYesListener: View.OnClickListener? = null
    var btnOkText = "OK"

    /**
     * Only the (Context, AgentDelegate) constructor sets this, and the phone row's click handler
     * reads it, so it must be set before that row is tapped.
     */
    lateinit var delegate: AgentDelegate
    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    constructor(context: Context, agentDelegate: AgentDelegate) : super(context) {
        this.delegate = agentDelegate
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setCanceledOnTouchOutside(false)

        setContentView(R.layout.dialog_agent)

        findViewById<Button>(R.id.btnOK).text = btnOkText
        findViewById<MMTextView>(R.id.tvName).text = name
        findViewById<MMTextView>(R.id.tvAgentType).text = agentType
        findViewById<MMTextView>(R.id.tvPhoneNumber).text = phoneNumber
        findViewById<MMTextView>(R.id.tvDivision).text = division
        findViewById<MMTextView>(R.id.tvAddress).text = address

        // If setPositiveButton was not called, the listener is null and tapping OK does nothing.
        findViewById<Button>(R.id.btnOK).setOnClickListener(btYesListener)

        // This later call is the one that takes effect, so a touch outside the dialog does dismiss
        // it.
        setCanceledOnTouchOutside(true)

        findViewById<LinearLayout>(R.id.layoutPhoneNumber).setOnClickListener {
            // A null number is sent to the delegate as an empty string.
            delegate.clickPhone(phoneNumber ?: "")
        }

        // Only an exact empty string hides a row; a property assigned null directly, without going
        // through setText, keeps its row visible with blank text.
        if (name == "") {
            findViewById<LinearLayout>(R.id.layoutName).visibility = View.GONE
        }
        if (agentType == "") {
            findViewById<LinearLayout>(R.id.layoutAgentType).visibility = View.GONE
        }
        if (phoneNumber == "") {
            findViewById<LinearLayout>(R.id.layoutPhoneNumber).visibility = View.GONE
        }
        if (division == "") {
            findViewById<LinearLayout>(R.id.layoutDivision).visibility = View.GONE
        }
        if (address == "") {
            findViewById<LinearLayout>(R.id.layoutAddress).visibility = View.GONE
        }

        // Widens the window to the parent's width while the height follows the content; this runs
        // after setContentView so the layout already exists.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    }

    fun setText(
        name: String?,
        agentType: String?,
        phoneNumber: String?,
        division: String?,
        address: String?
    ) {
        // Turning null into an empty string makes onCreate hide these rows.
        this.name = name ?: ""
        this.agentType = agentType ?: ""
        this.phoneNumber = phoneNumber ?: ""
        this.division = division ?: ""
        this.address = address ?: ""
    }

    /**
     * Takes effect only if called before the first show, because onCreate attaches the listener
     * once.
     */
    fun setPositiveButton(listener: View.OnClickListener) {
        this.btYesListener = listener
    }
}
