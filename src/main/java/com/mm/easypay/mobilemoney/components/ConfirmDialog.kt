package com.mm.easypay.mobilemoney.components

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.Button
import com.mm.easypay.mobilemoney.R
import org.mmtextview.components.MMTextView

/**
 * The app's message dialog: a message with an OK button, an optional cancel button and an optional
 * "add to favourite" button. Each setText starts a new message: the favourite button is hidden and
 * both buttons dismiss until the caller sets their listeners.
 */
class ConfirmDialog(context: Context) : Dialog(context) {

    init {
        setContentView(R.layout.dialog_confirm)
        // Defaults are OK, a hidden Cancel and an empty message, which stays empty until setText
        // gives one.
        setText("OK", "Cancel", "", false)
    }

    fun setText(okText: String, cancelText: String, message: String?, showCancel: Boolean) {
        // A null message leaves the text empty.
        findViewById<MMTextView>(R.id.tvRetry).text = message
        findViewById<Button>(R.id.btnOK).text = okText
        findViewById<Button>(R.id.btnCancel).apply {
            text = cancelText
            visibility = if (showCancel) View.VISIBLE else View.GONE
        }
        // Reset on every setText, so a reused dialog drops the previous message's favourite button
        // and listeners. Set listeners after setText, or they are overwritten.
        isHasFavourite(false)
        setPositiveButton { dismiss() }
        setNegativeButton { dismiss() }
    }

    fun setPositiveButton(view: View.OnClickListener) {
        findViewById<Button>(R.id.btnOK).setOnClickListener(view)
    }

    fun setNegativeButton(listener: View.OnClickListener) {
        findViewById<Button>(R.id.btnCancel).setOnClickListener(listener)
    }

    fun setFavButton(listener: View.OnClickListener) {
        findViewById<Button>(R.id.btnFav).setOnClickListener(listener)
    }

    fun isHasFavourite(has: Boolean) {
        findViewById<Button>(R.id.btnFav).visibility = if (has) View.VISIBLE else View.GONE
    }
}
