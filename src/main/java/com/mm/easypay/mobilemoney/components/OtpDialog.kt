/*
 * Shows a full-width PIN or OTP entry dialog that can also list transfer details above the input.
 * Callers fill the public fields or the setters and register the confirm and cancel listeners
 * before the dialog is created, because onCreate reads them once to build the views. The label and
 * rows come from a fixed order of checks: transfer mode first, then the OTP flag, and a non-null
 * transactionId is applied last so it overrides the earlier choices.
 */
package com.mm.easypay.mobilemoney.components

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup

import com.mm.easypay.mobilemoney.R

import org.mmtextview.components.MMTextView

class OtpDialog : Dialog {

    /**
     * Held only until onCreate passes it to the confirm button, so a listener stored after that
     * does not reach the view.
     */
    private var btYesListener: View.OnClickListener? = null
    private var btNoListener: View.OnClickListener? = null
    private var btnOkText: String? = null
    private var mDialog: OtpDialog? = null
    private var btnCancelText: String? = null
    @JvmField
    var isTransferData: Boolean = false

    /**
     * @return the mobileNumber
     */
    @JvmField
    var mobileNumber: String? = null
    /**
     * @return the otp
     */
    @JvmField
    var isOtp: Boolean = false
    private var mHandler: Handler? = null

    /**
     * @return the amount
     */
    @JvmField
    var amount: String? = null
    /**
     * @return the amountLabel
     */
    @JvmField
    var amountLabel: String? = null
    /**
     * @return the mobileNumberLabel
     */
    @JvmField
    var mobileNumberLabel: String? = null
    private var twoButton = true
    /**
     * @return the paymentType
     */
    @JvmField
    var paymentType: String? = null
    /**
     * @return the paymentTypeLabel
     */
    @JvmField
    var paymentTypeLabel: String? = null
    /**
     * When non-null, onCreate shows it in the payment-type value view and forces the PIN prompt,
     * whatever the other flags say.
     */
    var transactionId: String? = null

    constructor(context: Context) : super(context) {

    }

    constructor(context: Context, themeResId: Int) : super(context, themeResId) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Taps outside the dialog do not close it, so the user has to press confirm or cancel.
        setCanceledOnTouchOutside(false)
        setContentView(R.layout.otp_dialog)
        mDialog = OtpDialog(context)
        // Done after setContentView so the window spans the screen width and its height fits the
        // layout.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        findViewById<View>(R.id.tbLayout).visibility = View.VISIBLE
        // Transfer mode wins over isOtp: with isTransferData true and isOtp true the label still
        // reads enter_pin, because the OTP branch is never reached.
        if (isTransferData) {
            findViewById<View>(R.id.tbLayout).visibility = View.VISIBLE
            findViewById<View>(R.id.row1).visibility = View.VISIBLE
            findViewById<View>(R.id.row2).visibility = View.VISIBLE
            findViewById<View>(R.id.row3).visibility = View.VISIBLE
            (findViewById<View>(R.id.tvPaymentTypeValue) as MMTextView).text = paymentType
            (findViewById<View>(R.id.tvMobileNumberValue) as MMTextView).text = mobileNumber
            (findViewById<View>(R.id.tvAmountValue) as MMTextView).text = amount

            (findViewById<MMTextView>(R.id.tvPaymentTypeLabel)) .text = paymentTypeLabel
            (findViewById<View>(R.id.tvMobileNumberLabel) as MMTextView).text = mobileNumberLabel
            (findViewById<View>(R.id.tvAmountLabel) as MMTextView).text = amountLabel

            (findViewById<View>(R.id.tvOtpLabel) as MMTextView).text = context.getString(R.string.enter_pin)
        } else if (!isOtp) {
            (findViewById<View>(R.id.tvOtpLabel) as MMTextView).text = context.getString(R.string.enter_pin)

        } else {
            (findViewById<View>(R.id.tvOtpLabel) as MMTextView).text = context.getString(R.string.enter_otp)

        }
        // Runs after the branches above. If transfer mode is on, the payment-type value is
        // replaced by the transaction id, while its label keeps paymentTypeLabel.
        if (transactionId != null) {
            findViewById<View>(R.id.tbLayout).visibility = View.VISIBLE
            findViewById<View>(R.id.row1).visibility = View.VISIBLE
            (findViewById<View>(R.id.tvPaymentTypeValue) as MMTextView).text = transactionId
            (findViewById<View>(R.id.tvOtpLabel) as MMTextView).text = context.getString(R.string.enter_pin)
        }

        // A null listener leaves the button with no click action, and nothing here dismisses the
        // dialog on click.
        findViewById<View>(R.id.btnConfirm).setOnClickListener(btYesListener)

        findViewById<View>(R.id.btnCancel).setOnClickListener(btNoListener)

        if (twoButton) {
            findViewById<View>(R.id.btnCancel).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.btnCancel).visibility = View.GONE
        }

    }

    fun setPositiveButton(onClickListener: View.OnClickListener) {
        btYesListener = onClickListener

    }

    fun setNegativeButton(onClickListener: View.OnClickListener) {
        btNoListener = onClickListener

    }



    // The screens set these through Java-style setters.
    fun setTransferData(transferData: Boolean) { isTransferData = transferData }
    /**
     * Like the other setters, this only matters when called before onCreate reads the field.
     */
    fun setOtp(otp: Boolean) { isOtp = otp }
    fun setPaymentType(value: String?) { paymentType = value }
    fun setMobileNumber(value: String?) { mobileNumber = value }
    fun setAmount(value: String?) { amount = value }
    fun setPaymentTypeLabel(value: String?) { paymentTypeLabel = value }
    fun setMobileNumberLabel(value: String?) { mobileNumberLabel = value }
    fun setAmountLabel(value: String?) { amountLabel = value }
}
