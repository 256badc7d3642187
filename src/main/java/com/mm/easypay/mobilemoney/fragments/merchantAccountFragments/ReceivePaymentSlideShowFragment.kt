/*
 * Runs a bottom sheet that takes a payment code, typed in or scanned from a QR code, and carries a
 * two-step receive-payment exchange through MainViewModel. Pressing Continue stores the trimmed
 * code in transferId and calls callReceivePayment. The receivePayment observer then opens an
 * OtpDialog that shows the returned amount and asks for a PIN. A valid PIN calls
 * callPaymentSuccessPayment with the same transferId, and the confirmPayment observer shows the
 * outcome and reports it through FirebaseUtil using the amount saved in the first step.
 * setupDialog must build loadingDialog and run initView before observerViewModel, because the
 * observers and click handlers use both loadingDialog and viewModel.
 */
package com.mm.easypay.mobilemoney.fragments.merchantAccountFragments

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.textfield.TextInputEditText
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.DexterError
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.PermissionRequestErrorListener
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.mm.easypay.mobilemoney.R
import com.mm.easypay.mobilemoney.activities.LoginActivity
import com.mm.easypay.mobilemoney.activities.QRScanActivity
import com.mm.easypay.mobilemoney.components.ConfirmDialog
import com.mm.easypay.mobilemoney.components.CustomDialog
import com.mm.easypay.mobilemoney.components.OtpDialog
import com.mm.easypay.mobilemoney.datas.XmlResponse
import com.mm.easypay.mobilemoney.fragments.BaseFragments.BaseBottomSheetFragment
import com.mm.easypay.mobilemoney.networks.ApiResponse
import com.mm.easypay.mobilemoney.utils.AppConstant
import com.mm.easypay.mobilemoney.utils.FirebaseUtil
import com.mm.easypay.mobilemoney.viewmodels.MainViewModel
import com.mukesh.OtpView
import org.mmtextview.components.MMProgressDialog

/**
 * Keeps the state of one receive flow in fields: transferId is written on Continue and read by
 * both observers, and amount is written by the first observer and read by the second.
 */
class ReceivePaymentSlideShowFragment : BaseBottomSheetFragment() {
    private lateinit var contentView : View
    private lateinit var viewModel : MainViewModel
    private lateinit var loadingDialog: MMProgressDialog
    private lateinit var mContext : Context
    private lateinit var transactionDialog : OtpDialog
    private lateinit var pin : String
    /**
     * Sent as the type argument of every FirebaseReport call in the confirmation observer.
     */
    private var firebaseType : String = "ReceivePayment"
    private var amount : String = ""
    private lateinit var transferData : String
    /**
     * Holds the data of the latest receivePayment emission; null sends the observer to the
     * server-error dialog.
     */
    private var receivePaymentResponse : XmlResponse? = null
    private var confirmPaymentResponse : XmlResponse? = null
    private lateinit var dialog: ConfirmDialog
    private lateinit var transferId : String
    companion object {
        /**
         * Takes no arguments, so every instance starts with empty fields and gets its state only
         * from user input and observer results.
         */
        fun newInstance(): ReceivePaymentSlideShowFragment {
            return ReceivePaymentSlideShowFragment()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Kept because onAttach runs before setupDialog, and the dialogs, toasts and Firebase
        // reports built later all use this context.
        mContext = context
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        // Inflated with no parent because the view becomes the dialog's content on the next line.
        contentView = View.inflate(context, R.layout.fragment_receive_payment_slide_show, null)
        dialog.setContentView(contentView)
        val customDialog = CustomDialog()
        // Created before any handler can call show or dismiss on it; Continue and the PIN button
        // show it, and each observer dismisses it on its next emission.
        loadingDialog = customDialog.processingDialog(mContext)

        // initView assigns viewModel, so it must run before observerViewModel, which reads that
        // field straight away.
        initView()
        observerViewModel()
        screenHeight(contentView)
    }

    private fun observerViewModel(){
        val receivePayment = viewModel.receivePayment()
        val confirmPayment = viewModel.confirmPaymentSuccess()
        // Bound to this fragment's lifecycle; each emission builds a new ConfirmDialog, hides the
        // loading dialog and then branches on the response code.
        receivePayment!!.observe(this, Observer<ApiResponse<XmlResponse>>{
            receivePaymentResponse = it.data
            dialog = ConfirmDialog(mContext)
            loadingDialog.dismiss()
            if (receivePaymentResponse != null){
                // "00" is the only code that opens the PIN dialog; every other code, and a null
                // response, ends the flow in a message dialog.
                if (receivePaymentResponse!!.responseCode == "00"){
                    transactionDialog = OtpDialog(mContext)
                    // responseMessage fills the amount slot here and in setAmount below, so on
                    // success the server's message text is shown as the amount.
                    transferData = getString(R.string.transaction_data,"Cash receive",transferId,receivePaymentResponse!!.responseMessage)
                    transactionDialog.setPaymentType("Cash receive")
                    transactionDialog.setMobileNumber(transferId)
                    transactionDialog.setAmount(receivePaymentResponse!!.responseMessage)
                    // Saved so the later confirmation observer can attach this value to its
                    // Firebase report.
                    amount = receivePaymentResponse!!.responseMessage.toString()
                    transactionDialog.setTransferData(true)
                    transactionDialog.setPaymentTypeLabel(getString(R.string.payment_type))
                    transactionDialog.setMobileNumberLabel(getString(R.string.payment_code))
                    transactionDialog.setAmountLabel(getString(R.string.amount))
                    transactionDialog.setPositiveButton(object : View.OnClickListener{
                        override fun onClick(v: View?) {
                            val pinCode = transactionDialog.findViewById<OtpView>(R.id.etOtp)
                            pin = pinCode.text.toString()
                            // Accepts input only at four or more characters; for example "123"
                            // shakes the field and shows a toast, while "1234" goes on to the
                            // confirmation call.
                            if (pin.length < 4){
                                val shake = AnimationUtils.loadAnimation(mContext, R.anim.shake)
                                transactionDialog.findViewById<OtpView>(R.id.etOtp).startAnimation(shake)
                                Toast.makeText(mContext, "Enter valid pin number! ", Toast.LENGTH_LONG).show()
                            }else{
                                // Sends the confirmation for the same transferId that was used in
                                // the first call, then swaps the PIN dialog for the loading
                                // spinner until confirmPayment emits.
                                viewModel.callPaymentSuccessPayment(transferId,pin)
                                loadingDialog.show()
                                transactionDialog.dismiss()
                            }
                        }

                    })
                    transactionDialog.setNegativeButton(object : View.OnClickListener{
                        override fun onClick(v: View?) {
                            transactionDialog.dismiss()
                        }

                    })
                    transactionDialog.show()
                }else{
                    // Code "1212" gets its own dialog: OK calls alreadyLogin after
                    // setOtpShowing(true), and Cancel opens LoginActivity.
                    if (receivePaymentResponse!!.responseCode == "1212"){
                        setOtpShowing(true)
                        dialog.setText("Ok", "Cancel", "Already Login", false)
                        dialog.setPositiveButton(object : View.OnClickListener{
                            override fun onClick(v: View?) {
                                dialog.dismiss()
                                alreadyLogin()
                            }
                        })
                        dialog.setNegativeButton(object : View.OnClickListener{
                            override fun onClick(v: View?) {
                                dialog.dismiss()
                                startActivity(LoginActivity.newIntent(mContext))
                            }

                        })
                        dialog.show()
                    }else{
                        // Any other non-"00" code shows the server's message with only an OK
                        // handler attached.
                        dialog.setText("Ok", "Cancel", receivePaymentResponse!!.responseMessage.toString(), false)
                        dialog.setPositiveButton(object : View.OnClickListener{
                            override fun onClick(v: View?) {
                                dialog.dismiss()
                            }

                        })
                        dialog.show()
                    }
                }
            }else{
                // Reached when the emission has no data, so no response code can be checked.
                dialog.setText("Ok", "Cancel", "Sever Error.Please Try Again Soon", false)
                dialog.setPositiveButton(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        dialog.dismiss()
                    }
                })
                dialog.show()
            }
        })

        // Uses the same dialog and loading handling as the first observer; this one also reports
        // each result it gets to Firebase.
        confirmPayment!!.observe(this, Observer<ApiResponse<XmlResponse>>{
            confirmPaymentResponse = it.data
            dialog = ConfirmDialog(mContext)
            loadingDialog.dismiss()
            if (confirmPaymentResponse != null){
                if (confirmPaymentResponse!!.responseCode == "00"){
                    // The report on success carries the amount from the first step and the status
                    // "success".
                    FirebaseUtil(mContext).FirebaseReport(amount,"success",firebaseType)
                    dialog.setText("Ok", "Cancel", confirmPaymentResponse!!.responseMessage.toString(), false)
                    dialog.setPositiveButton(object : View.OnClickListener{
                        override fun onClick(v: View?) {
                            dialog.dismiss()
                        }
                    })
                    dialog.show()
                }else{
                    if (confirmPaymentResponse!!.responseCode == "1212"){
                        // Code "1212" is reported with the status "Already Login" and then handled
                        // the same way as in the first observer.
                        FirebaseUtil(mContext).FirebaseReport(amount,"Already Login",firebaseType)
                        setOtpShowing(true)
                        dialog.setText("Ok", "Cancel", "Already Login", false)
                        dialog.setPositiveButton(object : View.OnClickListener{
                            override fun onClick(v: View?) {
                                dialog.dismiss()
                                alreadyLogin()
                            }
                        })
                        dialog.setNegativeButton(object : View.OnClickListener{
                            override fun onClick(v: View?) {
                                dialog.dismiss()
                                startActivity(LoginActivity.newIntent(mContext))
                            }

                        })
                        dialog.show()
                    }else{
                        // For any other code, the server's message is used as the report status
                        // and is also shown to the user.
                        FirebaseUtil(mContext).FirebaseReport(amount,confirmPaymentResponse!!.responseMessage.toString(),firebaseType)
                        dialog.setText("Ok", "Cancel", confirmPaymentResponse!!.responseMessage.toString(), false)
                        dialog.setPositiveButton(object : View.OnClickListener{
                            override fun onClick(v: View?) {
                                dialog.dismiss()
                            }
                        })
                        dialog.show()
                    }
                }
            }else{
                // A null response is not reported to Firebase; only the error dialog is shown.
                dialog.setText("Ok", "Cancel", "Sever Error.Please Try Again Soon", false)
                dialog.setPositiveButton(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        dialog.dismiss()
                    }
                })
                dialog.show()
            }
        })
    }

    private fun initView(){
        // Scoped to this fragment, so the LiveData objects that observerViewModel reads come from
        // the same instance that the click handlers call.
        viewModel = ViewModelProviders.of(this).get(MainViewModel::class.java)

        // The Cancel button and the down arrow both just close the sheet.
        contentView.findViewById<Button>(R.id.btnCancel).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                dismiss()
            }

        })

        contentView.findViewById<ImageView>(R.id.ivDownArrow).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                dismiss()
            }

        })

        contentView.findViewById<ImageView>(R.id.ivMerchantIdQrScan).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Asks for the camera permission before the scanner starts; the two checks below
                // run separately, so a permanent denial shows the settings dialog without opening
                // the scanner.
                Dexter.withActivity(activity)
                    .withPermissions(Manifest.permission.CAMERA)
                    .withListener(object : MultiplePermissionsListener {
                        override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                            // check if all permissions are granted
                            if (report.areAllPermissionsGranted()) {

                                val intent = Intent(mContext, QRScanActivity::class.java)
                                // Started from the fragment, so the scan result comes back to
                                // onActivityResult here under SCAN_RESULT.
                                startActivityForResult(intent, AppConstant.SCAN_RESULT)
                            }

                            // check for permanent denial of any permission
                            if (report.isAnyPermissionPermanentlyDenied) {
                                showSettingsDialog()
                            }
                        }

                        override fun onPermissionRationaleShouldBeShown(
                            permissions: List<PermissionRequest>,
                            token: PermissionToken
                        ) {
                            // Continues the request without showing any rationale of its own, so
                            // the system prompt appears right away.
                            token.continuePermissionRequest()
                        }
                    })
                    .withErrorListener(object : PermissionRequestErrorListener {
                        override fun onError(error: DexterError) {
                            // Reports only that an error happened; the DexterError value is not
                            // shown.
                            Toast.makeText(mContext, "Error occurred! ", Toast.LENGTH_SHORT)
                                .show()
                        }
                    })
                    .onSameThread()
                    .check()
            }
        })

        contentView.findViewById<Button>(R.id.btnContinue).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Read again on each press and trimmed, so spaces the user adds or a scan result
                // that fills the field are dropped before the code is sent.
                transferId = contentView.findViewById<TextInputEditText>(R.id.etMerchantId).text.toString().trim()
                viewModel.callReceivePayment(transferId)
                // Shown after the request call; the receivePayment observer dismisses it when a
                // response arrives.
                loadingDialog.show()
            }

        })

    }



    /**
     * Handles two request codes: SCAN_RESULT fills the merchant field, and SETTING_REQUEST opens
     * the scanner again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == AppConstant.SCAN_RESULT){
            if (resultCode == Activity.RESULT_OK){
                // Reads the "scanResult" extra; if data is null the result is null, and the field
                // is set from that null.
                val result = data?.getStringExtra("scanResult")
                contentView.findViewById<TextInputEditText>(R.id.etMerchantId).setText(result)
            }
        }else if (requestCode == AppConstant.SETTING_REQUEST){
            if (resultCode == Activity.RESULT_OK){
                // On RESULT_OK the scanner opens again without another permission check, and its
                // result also comes back through the SCAN_RESULT branch.
                val intent = Intent(mContext, QRScanActivity::class.java)
                startActivityForResult(intent, AppConstant.SCAN_RESULT)
            }
        }
    }

}
