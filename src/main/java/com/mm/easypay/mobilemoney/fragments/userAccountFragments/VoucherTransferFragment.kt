/*
 * A bottom sheet collects a receiver phone number and an amount, checks them, asks for a PIN
 * through an OtpDialog and then sends a voucher transfer through MainViewModel. setupDialog
 * inflates the layout, wires the buttons in initView and only then registers the observer, because
 * the observer needs the viewModel that initView assigns. The observer turns each response into a
 * FirebaseUtil report and a ConfirmDialog message. The amount field is shared by the click handler
 * and the observer, so each report carries the amount from the latest Continue click.
 */
package com.mm.easypay.mobilemoney.fragments.userAccountFragments

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.mm.easypay.mobilemoney.R
import com.mm.easypay.mobilemoney.activities.LoginActivity
import com.mm.easypay.mobilemoney.components.ConfirmDialog
import com.mm.easypay.mobilemoney.components.OtpDialog
import com.mm.easypay.mobilemoney.fragments.BaseFragments.BaseBottomSheetFragment
import com.mm.easypay.mobilemoney.utils.EasyPayPreferenceManager
import com.mm.easypay.mobilemoney.utils.FirebaseUtil
import com.mm.easypay.mobilemoney.viewmodels.MainViewModel
import com.mukesh.OtpView
import kotlinx.android.synthetic.main.fragment_voucher_transfer.view.*

class VoucherTransferFragment : BaseBottomSheetFragment() {

    private lateinit var epSharedPreferences: EasyPayPreferenceManager
    private lateinit var mContext: Context
    private lateinit var viewModel: MainViewModel
    // One ConfirmDialog is shared by every result path. It is created in observeViewModel, so
    // showResponseDialog must not run before that.
    private lateinit var dialog: ConfirmDialog

    // Set on every Continue click before validation runs, so it can hold an amount that was
    // rejected.
    var amount: String = ""
    private var firebaseType = "VoucherTransfer"

    companion object {
        fun newInstance(): VoucherTransferFragment {
            return VoucherTransferFragment()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    // The call order matters: observeViewModel reads viewModel, a lateinit field that initView
    // assigns.
    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        val v = View.inflate(context, R.layout.fragment_voucher_transfer, null)
        dialog.setContentView(v)
        initView(v)
        screenHeight(v)
        observeViewModel()
    }

    private fun initView(v: View) {
        epSharedPreferences = EasyPayPreferenceManager(mContext)
        viewModel = ViewModelProviders.of(this).get(MainViewModel::class.java)

        v.btnCancel.setOnClickListener {
            dismiss()
        }

        v.ivDownArrow.setOnClickListener{
            dismiss()
        }
        v.btnContinue.setOnClickListener {
            // The sender's number is read from preferences at click time, not when the sheet
            // opens.
            val customerPhone = epSharedPreferences.fromPreference("phNumber", "")
            val toAccNumber = v.etReceiverPhoneNumber.text.toString().trim()
            val enteredAmount = v.etAmount.text.toString().trim()
            amount = enteredAmount
            if (toAccNumber.isEmpty()) {
                v.etReceiverPhoneNumber.error = getString(R.string.alert_enter_phNumber)
            } else if (enteredAmount.isEmpty()) {
                v.etAmount.error = getString(R.string.alert_enter_amount)
            } else if ((enteredAmount.toDoubleOrNull() ?: 0.0) < 1000) {
                v.etAmount.error = getString(R.string.amount_1000)
            } else {

                val txt = getString(R.string.transaction_datas, "Voucher Transfer", toAccNumber, enteredAmount)
                // This local dialog hides the ConfirmDialog field of the same name inside this
                // block.
                val dialog = OtpDialog(mContext)

                dialog.setPaymentType("Voucher Transfer")
                dialog.setMobileNumber(toAccNumber)
                dialog.setAmount(enteredAmount)
                dialog.setTransferData(true)

                dialog.setPaymentTypeLabel(getString(R.string.payment_type))
                dialog.setMobileNumberLabel(getString(R.string.mobile_number))
                dialog.setAmountLabel(getString(R.string.amount))

                dialog.setNegativeButton {
                    dialog.dismiss()
                }

                dialog.setPositiveButton {
                    val etPin = dialog.findViewById<OtpView>(R.id.etOtp)
                    val pinNumber = etPin.text.toString()
                    // A PIN shorter than four characters shakes the field and shows a toast, and
                    // the dialog stays open for another try.
                    if (pinNumber.length < 4) {
                        val animShake = AnimationUtils.loadAnimation(mContext, R.anim.shake)
                        dialog.findViewById<OtpView>(R.id.etOtp).startAnimation(animShake)
                        Toast.makeText(
                            mContext, "Enter valid pin number! ", Toast.LENGTH_LONG
                        ).show()
                    } else {
                        // The request uses the field amount, not enteredAmount, so it always carries
                        // the value from the most recent Continue click.
                        viewModel.callVoucherTransfer(customerPhone, toAccNumber, amount, pinNumber)
                        dialog.dismiss()
                    }
                }

                dialog.show()

            }
        }
    }

    private fun observeViewModel() {
        dialog = ConfirmDialog(mContext)
        // The double-bang throws if getVoucherTransfer returns null. The observer is tied to this
        // fragment's lifecycle.
        viewModel.getVoucherTransfer()!!.observe(this, Observer { response ->
            response.data?.let {
                // Code "00" is reported as success and shows the server's message.
                if (it.responseCode == "00") {
                    FirebaseUtil(mContext).FirebaseReport(amount, "success",firebaseType)
                    showResponseDialog(it.responseMessage.toString())
                }else if (it.responseCode == "1212") {
                    // Session already active elsewhere
                    FirebaseUtil(mContext).FirebaseReport(amount, "Already Login",firebaseType)
                    setOtpShowing(true)
                    // For code "1212", Ok calls alreadyLogin and Cancel opens LoginActivity.
                    dialog.setText("Ok", "Cancel", "Already Login", false)
                    dialog.setPositiveButton {
                        dialog.dismiss()
                        alreadyLogin()
                    }

                    dialog.setNegativeButton {
                        dialog.dismiss()
                        startActivity(LoginActivity.newIntent(mContext))
                    }
                    dialog.show()

                } else {
                    // Every other code is reported with the response status and shows the server's
                    // message.
                    FirebaseUtil(mContext).FirebaseReport(amount, it.responseStatus.toString(),firebaseType)
                    showResponseDialog(it.responseMessage.toString())
                }
            } ?: kotlin.run {
                dialog.setText("Ok", "Cancel", "Sever Error.Please Try Again Soon", false)
                dialog.setPositiveButton {
                    dialog.dismiss()
                }
                dialog.show()
            }
        })
    }

    // Each call replaces the shared dialog's text and positive button before showing it again.
    fun showResponseDialog(text: String) {
        dialog.setText("Ok", "Cancel", text, false)
        dialog.setPositiveButton {
            dialog.dismiss()
        }
        dialog.show()
    }

}
