/*
 * A confirmation dialog with a transparent window background whose cancel button dismisses it.
 * create fills the title and both button labels, and it works only after onCreate has set the
 * layout, so it has to be called once the dialog is shown.
 */
package com.mm.easypay.mobilemoney.components

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.Button
import com.mm.easypay.mobilemoney.R
import org.mmtextview.components.MMTextView

class MyDialog (context: Context) : Dialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_confirm)
        // Clears the default window background so that only the layout's own shapes are drawn.
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        findViewById<Button>(R.id.btnCancel).apply {
            setOnClickListener {
                dismiss()
            }
        }
    }

    /**
     * Uses findViewById, so the views are found only after show() has run onCreate.
     */
    fun create(title: String, btnOk: String, btnCancelText: String) {
        findViewById<MMTextView>(R.id.tvRetry).apply {
            text = title
        }
        findViewById<Button>(R.id.btnCancel).also { it.text = btnCancelText }
        // Only the label is set here; this class attaches no click handler to btnOK.
        findViewById<Button>(R.id.btnOK).also { it.text = btnOk }
    }
}
