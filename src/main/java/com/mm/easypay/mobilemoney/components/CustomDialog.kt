package com.mm.easypay.mobilemoney.components

import android.content.Context
import org.mmtextview.components.MMProgressDialog

/**
 * Makes the progress dialogs shown while a call is on its way; the user cannot cancel them.
 */
class CustomDialog {

    /**
     * No title, with a fixed "Processing..." message.
     */
    fun processingDialog(context: Context): MMProgressDialog = loadingDialog(context, "", "Processing...")

    /**
     * No title; the given message is shown.
     */
    fun loadingDialogNoMessage(context: Context, message: String): MMProgressDialog = loadingDialog(context, "", message)

    fun loadingDialog(context: Context, title: String, message: String): MMProgressDialog {
        return MMProgressDialog(context).apply {
            setTitle(title)
            setMessage(message)
            // Back and outside taps do not close it, so the caller must dismiss it when the call
            // ends.
            setCancelable(false)
        }
    }
}
