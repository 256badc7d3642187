package com.mm.easypay.mobilemoney.fragments.commonFragments

import android.graphics.Color
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.mm.easypay.mobilemoney.R
import com.mm.easypay.mobilemoney.components.ConfirmDialog
import com.mm.easypay.mobilemoney.components.MMTextInputLayout
import com.mm.easypay.mobilemoney.components.OtpDialog
import com.mm.easypay.mobilemoney.activities.LoginActivity
import com.mm.easypay.mobilemoney.datas.XmlResponse
import com.mm.easypay.mobilemoney.exception.ErrorHandler
import com.mm.easypay.mobilemoney.networks.ApiResponse
import com.mukesh.OtpView

 /**
  * Click handlers and the response observer for the top-up screen. They share the fragment's state
  * (phoneType, topUpAmount, dialogs), so they must run on the main thread.
  */
 class NewTouUpSlideShowFragment {
     inner class InitView4 : View.OnClickListener {
         override fun onClick(v: View) {
             val etPhoneNumber: AppCompatEditText = contentView.findViewById(R.id.etPhoneNumber)
             val etPhoneString = "${etPhoneNumber.text}"

             // Checks run in order and only the first failure is shown: empty number, then a
             // number whose operator was not recognised, then a missing amount. The OTP dialog
             // opens only when all three pass.
             if (etPhoneString == "") {
                 contentView.findViewById<MMTextInputLayout>(R.id.tilPhNumber).isErrorEnabled = true
                 contentView.findViewById<MMTextInputLayout>(R.id.tilPhNumber).error = "Please Enter Phone Number!"
             } else if (phoneType == "unknown") {
                 contentView.findViewById<MMTextInputLayout>(R.id.tilPhNumber).isErrorEnabled = true
                 contentView.findViewById<MMTextInputLayout>(R.id.tilPhNumber).error = "Please Enter Correct Number!"
             } else if (topUpAmount == "") {
                 val animation = AnimationUtils.loadAnimation(mContext, R.anim.shake)
                 val rcAmount = contentView.findViewById<RecyclerView>(R.id.rcAmount)
                 // Setting the animation on the list only attaches it; it starts with the next
                 // layout pass.
                 rcAmount.animation = animation
                 tvAmount.error = "Please Select Amount"
                 tvAmount.setTextColor(Color.RED)
                 tvAmount.text = "Please Select Amount"
             } else {
                 // The number is read again at confirmation time, so toNumber holds what the user
                 // confirmed.
                 toNumber = "${contentView.findViewById<AppCompatEditText>(R.id.etPhoneNumber).text}"
                 contentView.findViewById<MMTextInputLayout>(R.id.tilPhNumber).isErrorEnabled = false
                 contentView.findViewById<MMTextInputLayout>(R.id.tilPhNumber).error = null
                 tvAmount.error = null
                 // Clears the red error state left by an earlier attempt with no amount.
                 tvAmount.setTextColor(ContextCompat.getColor(mContext, R.color.md_grey_700))
                 transactionDialog = OtpDialog(mContext)
                 transferData = getString(R.string.transaction_datas, paymentType, toNumber, topUpAmount)
                 transactionDialog.paymentType = paymentType
                 transactionDialog.mobileNumber = toNumber
                 transactionDialog.amount = "$topUpAmount MMK"
                 transactionDialog.isTransferData = true
                 transactionDialog.paymentTypeLabel = getString(R.string.payment_type)
                 transactionDialog.mobileNumberLabel = getString(R.string.mobile_number)
                 transactionDialog.amountLabel = getString(R.string.amount)
                 transactionDialog.setPositiveButton(object : View.OnClickListener {
                     override fun onClick(v: View) {
                         val otpView = transactionDialog.findViewById<OtpView>(R.id.etOtp)
                         val otpStr = "${otpView.text}"
                         // The PIN must have at least four characters. Shorter input shakes the
                         // field and keeps the dialog open.
                         if (otpStr.length < 4) {
                             val animation = AnimationUtils.loadAnimation(mContext, R.anim.shake)
                             transactionDialog.findViewById<OtpView>(R.id.etOtp).startAnimation(animation)
                             Toast.makeText(mContext, "Enter valid pin number! ", Toast.LENGTH_LONG).show()
                         } else {
                             // When checkTime() is false, no top-up is sent. The user sees the
                             // two-minute same-number, same-amount message instead.
                             if (checkTime()) {
                                 if (userType == "C") {
                                     // A customer topping up their own number picks the provider
                                     // from phoneType. Any value other than MPT, MEC, Mytel or
                                     // Telenor falls through to "ooredoo".
                                     if (isSelf) {
                                         if (phoneType == "MPT") {
                                             epmpTopUp("mpt", otpStr, toNumber, fromNumber, topUpAmount)
                                         } else if (phoneType == "MEC") {
                                             epmpTopUp("mec", otpStr, toNumber, fromNumber, topUpAmount)
                                         } else if (phoneType == "Mytel") {
                                             epmpTopUp("mytel", otpStr, toNumber, fromNumber, topUpAmount)
                                         } else if (phoneType == "Telenor") {
                                             epmpTopUp("telenor", otpStr, toNumber, fromNumber, topUpAmount)
                                         } else {
                                             epmpTopUp("ooredoo", otpStr, toNumber, fromNumber, topUpAmount)
                                         }
                                     } else {
                                         // A customer topping up another number always sends
                                         // "mpt", whatever phoneType is.
                                         firebaseType = "CustomerTopUP"
                                         epmpTopUp("mpt", otpStr, toNumber, fromNumber, topUpAmount)
                                     }
                                 } else {
                                     // Agents send Ooredoo numbers through epmpTopUp. Every other
                                     // operator goes through callTopUP with transfer code
                                     // AGTTUOTH.
                                     if (phoneType == "Ooredoo") {
                                         epmpTopUp("ooredoo", otpStr, toNumber, fromNumber, topUpAmount)
                                     } else {
                                         transferTypeCode = "AGTTUOTH"
                                         firebaseType = "AgentTopUP"
                                         viewModel.callTopUP(toNumber, otpStr, fromNumber, transferTypeCode, topUpAmount)
                                     }

                                 }
                                 // The OTP dialog closes before the loading dialog appears, so
                                 // only one dialog is on screen while the request runs.
                                 // ObserveResponse2 dismisses the loading dialog when a result
                                 // arrives.
                                 transactionDialog.dismiss()
                                 loadingDialog.show()
                             } else {
                                 transactionDialog.dismiss()
                                 dialog = ConfirmDialog(mContext)
                                 dialog.setText("OK", "no", "You can't top up same number and same amount within two minutes!", false)
                                 dialog.setPositiveButton {
                                     dialog.dismiss()
                                 }
                                 if (!dialog.isShowing) {
                                     dialog.show()
                                 }
                             }
                         }

                     }
                 })
                 // Cancelling only closes the dialog. No request is made and the entered fields
                 // stay as they are.
                 transactionDialog.setNegativeButton(object : View.OnClickListener {
                     override fun onClick(v: View) {
                         transactionDialog.dismiss()
                     }
                 })
                 transactionDialog.show()
             }

         }
     }

     /**
      * Handles the amount-list response. Each branch dismisses the loading dialog first, so it
      * never stays over a result dialog.
      */
     inner class ObserveResponse2 : Observer<ApiResponse<XmlResponse>> {
         override fun onChanged(response: ApiResponse<XmlResponse>) {
             isFirstAlert = false
             if (null != response.data) {
                 dialog = ConfirmDialog(mContext)
                 // "00" means success. responseMessage is a "|"-separated list: "1000|3000|5000"
                 // gives three amount choices.
                 if (response.data!!.responseCode == "00") {
                     if (loadingDialog.isShowing) {
                         loadingDialog.dismiss()
                     }
                     selectTopUpAmount(response.data!!.responseMessage!!.split("|"))
                 } else if (response.data!!.responseCode == "1212") {
                     if (loadingDialog.isShowing) {
                         loadingDialog.dismiss()
                     }
                     selectTopUpAmount(emptyList())
                     dialog.setText("Ok", "Cancel", "Already login", true)
                     dialog.setPositiveButton(object : View.OnClickListener{
                         override fun onClick(v: View) {
                             dialog.dismiss()
                             dialog.cancel()
                             alreadyLogin()
                             // The loading dialog is shown again here because alreadyLogin()
                             // starts a new request whose result ends up back in this observer.
                             loadingDialog.show()
                         }
                     })
                     dialog.setNegativeButton(object : View.OnClickListener{
                         override fun onClick(v: View) {
                             dialog.dismiss()
                             startActivity(LoginActivity.newIntent(mContext))
                         }

                     })
                     if (!dialog.isShowing) {
                         dialog.show()
                     }
                 } else {
                     if (loadingDialog.isShowing) {
                         loadingDialog.dismiss()
                     }
                     // Any other code empties the amount list, so no stale amounts from an earlier
                     // number stay selectable. The server's message is shown as is.
                     selectTopUpAmount(emptyList())
                     dialog.setText("OK", "no", response.data!!.responseMessage!!, false)
                     dialog.setPositiveButton {
                         dialog.dismiss()
                     }
                     if (!dialog.isShowing) {
                         dialog.show()
                     }
                 }
             } else {
                 if (loadingDialog.isShowing) {
                     loadingDialog.dismiss()
                 }
                 // With no data, the message comes from ErrorHandler for the returned error.
                 val error = response.error?.let {
                     ErrorHandler(mContext).getErrorMessage(
                         it
                     )
                 }
                 dialog = ConfirmDialog(mContext)
                 dialog.setText("OK", "no", "$error", false)
                 dialog.setPositiveButton {
                     dialog.dismiss()
                 }
                 if (!dialog.isShowing) {
                     dialog.show()
                 }
             }
         }
     }

     /**
      * Closes the shared dialog and then this fragment.
      */
     inner class ObserveResponse3Listener : View.OnClickListener {
         override fun onClick(v: View) {
             dialog.dismiss()
             dismiss()
         }
     }
 }
