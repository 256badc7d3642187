/*
 * Runs a cash-out flow inside a bottom sheet. The sheet collects a customer phone number or an
 * agent id plus an amount, asks for a PIN in an OtpDialog, and then calls
 * AgentAccountViewModel.callCashOut. Three LiveData observers, registered once in setupDialog,
 * carry each answer to the next step. A customer cash-out opens a CashOutDialog for a confirm
 * call, an agent cash-out shows a QR code, and a confirmed result can be retried or added to
 * favourites. Fields such as amount, toNumber, tranxNum and transferTypeCode are shared by the
 * click handlers and observers, so later steps reuse values captured at the first button press.
 */
package com.mm.easypay.mobilemoney.fragments.agentAccountFragments

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.ContactsContract
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.journeyapps.barcodescanner.BarcodeEncoder
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.mm.easypay.mobilemoney.R
import com.mm.easypay.mobilemoney.activities.LoginActivity
import com.mm.easypay.mobilemoney.components.CashOutDialog
import com.mm.easypay.mobilemoney.components.ConfirmDialog
import com.mm.easypay.mobilemoney.components.CustomDialog
import com.mm.easypay.mobilemoney.components.OtpDialog
import com.mm.easypay.mobilemoney.exception.ErrorHandler
import com.mm.easypay.mobilemoney.fragments.BaseFragments.BaseBottomSheetFragment
import com.mm.easypay.mobilemoney.utils.EasyPayPreferenceManager
import com.mm.easypay.mobilemoney.utils.FirebaseUtil
import com.mm.easypay.mobilemoney.utils.callJs
import com.mm.easypay.mobilemoney.viewmodels.AgentAccountViewModel
import com.mukesh.OtpView
import java.util.Hashtable
import org.mmtextview.components.MMProgressDialog
import org.mmtextview.components.MMTextView
import com.mm.easypay.mobilemoney.utils.AppConstant

/**
 * Created through newInstance with no arguments; the view is inflated in setupDialog, so the
 * lateinit fields are only usable after that call.
 */
class CashOutSlideShowFragment : BaseBottomSheetFragment() {
    /**
     * Copied from the input fields only when validation passes; the later dialogs and the Firebase
     * reports read these copies, not the live fields.
     */
    var toNumber: String = ""
    var amount: String = ""
    var paymentType = ""
    /**
     * Set from the cash-out response's transactionId, then replaced after a "00" confirm with the
     * text after "TID: ", so addToFav sends whichever value was set last.
     */
    var tranxNum = ""
    /**
     * Read from the "pin" preference in setupDialog and again before each confirm call; addToFav
     * sends the current value.
     */
    var PIN: String = ""
    /**
     * A new ConfirmDialog is assigned on each observer callback, and addToFav dismisses whichever
     * one is current.
     */
    lateinit var dialog: ConfirmDialog
    lateinit var contentView: View
    lateinit var mContext: Context
    lateinit var epSharedPreferences: EasyPayPreferenceManager
    /**
     * Passed unchanged as the last argument of callAddFav.
     */
    private var requestCodeType: String = "WP"
    lateinit var viewModel: AgentAccountViewModel
    /**
     * Flips between "CUSTCO" and "AGTCO" with the radio group; it is sent with callCashOut and
     * callAddFav and picks the branch taken on a "00" cash-out answer.
     */
    var transferTypeCode = "CUSTCO"
    /**
     * Starts as the customer cash out label, matching the radio checked by default.
     */
    var firebaseType = "CustomerCashOut"
    /**
     * Replaced by a fresh dialog before each request; observers dismiss it only if it is showing.
     */
    lateinit var loadingDialog: MMProgressDialog
    /**
     * Built anew on each valid press of the cash-out button.
     */
    lateinit var transactionDialog: OtpDialog
    private var senderNumber: String = ""
    private var bitmap: Bitmap? = null
    var plainText = ""

    companion object {
        fun newInstance() = CashOutSlideShowFragment()
    }

    /**
     * The preference manager and context are set here so they exist before setupDialog reads the
     * PIN and builds dialogs.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        epSharedPreferences = EasyPayPreferenceManager(context)
        mContext = context
    }

    /**
     * Order matters: the layout is inflated before initView looks up views, loadingDialog gets a
     * value before any observer checks isShowing, and the view model exists before
     * observerViewModel subscribes.
     */
    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        contentView = View.inflate(context, R.layout.fragment_cash_in, null)
        dialog.setContentView(contentView)
        loadingDialog = CustomDialog().processingDialog(mContext)
        viewModel = ViewModelProviders.of(this).get(AgentAccountViewModel::class.java)
        paymentType=getString(R.string.cash_out)
        PIN = epSharedPreferences.fromPreference("pin", "")
        initView()
        observerViewModel()

        screenHeight(contentView)
    }

    /**
     * Wires every click and check listener on the inflated content view.
     */
    private fun initView() {
        contentView.findViewById<MMTextView>(R.id.tvTitleLabel).setText(paymentType)

        contentView.findViewById<ImageView>(R.id.ivDownArrow).setOnClickListener {
            this.dismiss()
        }

        contentView.findViewById<Button>(R.id.btnCancel).setOnClickListener {
            this.dismiss()
        }

        // The customer radio sets the hint to "Phone Number" and shows the contact picker; any
        // other checked id is treated as agent. Both branches set transferTypeCode and
        // firebaseType together, so the two always match.
        contentView.findViewById<RadioGroup>(R.id.rdgUserType).setOnCheckedChangeListener { _, checkedId ->
            when (contentView.findViewById<View>(checkedId).id) {
                R.id.rdoCustomer -> {
                    contentView.findViewById<TextInputLayout>(R.id.tilPhNumber).hint = "Phone Number"
                    transferTypeCode="CUSTCO"
                    firebaseType="CustomerCashOut"
                    contentView.findViewById<ImageView>(R.id.ivContactPick).visibility= View.VISIBLE

                }
                else -> {
                    contentView.findViewById<TextInputLayout>(R.id.tilPhNumber).hint = "AgentId"
                    transferTypeCode="AGTCO"
                    firebaseType="AgentCashOut"
                    contentView.findViewById<ImageView>(R.id.ivContactPick).visibility= View.GONE
                }
            }

        }

        // The phone field is checked first, and each failing branch clears the other field's error
        // so only one error shows at a time. For example, with both fields empty only the phone
        // error appears. Only exact emptiness is tested, so "  " passes.
        contentView.findViewById<Button>(R.id.btnCashIn).setOnClickListener {
            if (contentView.findViewById<TextInputEditText>(R.id.etPhoneNumber).text.toString() == "") {
                contentView.findViewById<TextInputLayout>(R.id.tilPhNumber).error = "Please Enter Phone Number!"
                contentView.findViewById<TextInputLayout>(R.id.tilAmount).error = null

            } else if (contentView.findViewById<TextInputEditText>(R.id.etAmount).text.toString() == "") {
                contentView.findViewById<TextInputLayout>(R.id.tilAmount).error = "Please Enter Amount!"
                contentView.findViewById<TextInputLayout>(R.id.tilPhNumber).error = null
            } else {
                contentView.findViewById<TextInputLayout>(R.id.tilAmount).error = null
                contentView.findViewById<TextInputLayout>(R.id.tilPhNumber).error = null

                amount = contentView.findViewById<TextInputEditText>(R.id.etAmount).text.toString()
                toNumber = contentView.findViewById<TextInputEditText>(R.id.etPhoneNumber).text.toString()

                transactionDialog = OtpDialog(mContext)
                val transactionInfo = getString(R.string.transaction_datas, paymentType, toNumber, amount)
                transactionDialog.setPaymentType(paymentType)
                transactionDialog.setMobileNumber(toNumber)
                transactionDialog.setAmount(amount)
                transactionDialog.setTransferData(true)
                transactionDialog.setPaymentTypeLabel(getString(R.string.payment_type))
                transactionDialog.setMobileNumberLabel(getString(R.string.mobile_number))
                transactionDialog.setAmountLabel(getString(R.string.amount))
                // The OtpDialog's listeners capture the amount and number copied above, not the
                // fields.
                transactionDialog.setPositiveButton {
                    val otpString = transactionDialog.findViewById<OtpView>(R.id.etOtp).text.toString()
                    // A PIN shorter than four characters shakes the view, shows a toast and leaves
                    // the dialog open. For example "123" is rejected and "1234" goes on.
                    if (otpString.length < 4) {
                        val animation = AnimationUtils.loadAnimation(mContext, R.anim.shake)
                        transactionDialog.findViewById<OtpView>(R.id.etOtp).startAnimation(animation)
                        Toast.makeText(mContext, "Enter valid pin number! ", Toast.LENGTH_LONG).show()
                    } else {
                        // The typed PIN goes straight to callCashOut. The loading dialog shown
                        // here is closed by the getCashOut observer when the answer arrives.
                        viewModel.callCashOut(amount, toNumber, otpString, transferTypeCode)
                        loadingDialog = CustomDialog().processingDialog(mContext)
                        loadingDialog.show()
                        transactionDialog.dismiss()
                    }
                }
                transactionDialog.setNegativeButton {
                    transactionDialog.dismiss()
                }
                transactionDialog.show()
            }
        }
        contentView.findViewById<ImageView>(R.id.ivContactPick).setOnClickListener {
            phoneContactPick()
        }
    }


    /**
     * Asks for READ_CONTACTS through Dexter and opens the phone picker only when it is granted.
     */
    private fun phoneContactPick() {
        Dexter.withActivity(activity)
            .withPermissions(
                Manifest.permission.READ_CONTACTS
            ).withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport) {

                    // Both checks read the same report: a grant starts the picker and a permanent
                    // denial opens showSettingsDialog. A denial that is not permanent does
                    // neither.
                    if (report.areAllPermissionsGranted()) {
                        val intent = Intent(Intent.ACTION_PICK)
                        intent.type = ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE
                        // The chosen contact comes back in onActivityResult under this same
                        // request code.
                        startActivityForResult(intent, AppConstant.REQUEST_CODE_PICK_CONTACTS)

                    }
                    if (report.isAnyPermissionPermanentlyDenied) {
                        showSettingsDialog()
                    }
                }

                // Continues the request straight away without showing any explanation first.
                override fun onPermissionRationaleShouldBeShown(permissions: List<PermissionRequest>, token: PermissionToken
                ) {
                    token.continuePermissionRequest()
                }
            }).withErrorListener { Toast.makeText(mContext, "Error occurred! ", Toast.LENGTH_SHORT).show() }
            .onSameThread()
            .check()
    }

    /**
     * Suppresses the lint warning for inflating merchant_layout with a null root below.
     */
    @SuppressLint("InflateParams")
    private fun observerViewModel() {
        // Each observer uses the fragment as lifecycle owner and branches first on it.data,
        // falling back to it.error when data is null.
        viewModel.getCashOut()!!.observe(this, Observer {
            if (it.data != null) {
                dialog = ConfirmDialog(mContext)
                when {
                    it.data!!.responseCode == "00" -> {
                        if (loadingDialog.isShowing) loadingDialog.dismiss()
                        // A null transactionId becomes an empty string, which is then shown as the
                        // voucher id and sent in the confirm call.
                        tranxNum = it.data!!.transactionId ?: ""

                        // A customer cash-out needs a second step through CashOutDialog, while an
                        // agent cash-out ends here with a QR code to show.
                        if (transferTypeCode == "CUSTCO") {
                            val cashOutDialog = CashOutDialog(mContext)
                            cashOutDialog.setTitle("Enter Details")
                            cashOutDialog.setPaymentType(paymentType)
                            cashOutDialog.setSenderNumber(epSharedPreferences.fromPreference("phNumber", ""))
                            cashOutDialog.setRecipientNumber(toNumber)
                            cashOutDialog.setVoucherId(tranxNum)
                            cashOutDialog.setPositiveButton {
                                val otpString =
                                    cashOutDialog.findViewById<OtpView>(R.id.etOtp).text.toString()
                                PIN = epSharedPreferences.fromPreference("pin", "")
                                // Pairs the stored PIN with the code typed into CashOutDialog and
                                // the transaction id from the cash-out answer; the result arrives
                                // in the getConfirmCashOut observer. No length check is made on
                                // this code.
                                viewModel.callConfirmCashOut(PIN, otpString,tranxNum)
                                loadingDialog = CustomDialog().processingDialog(mContext)
                                loadingDialog.show()
                                cashOutDialog.dismiss()
                            }
                            cashOutDialog.setNegativeButton {
                                cashOutDialog.dismiss()
                            }
                            cashOutDialog.show()
                        } else {
                            // Shows the transaction id and amount as text and as a QR code, with
                            // the server's response message below.
                            val merchantBuilder =
                                AlertDialog.Builder(mContext)
                            val dialogLayout = layoutInflater.inflate(R.layout.merchant_layout, null)
                            merchantBuilder.setView(dialogLayout)

                            val merchantAlertBox = merchantBuilder.create()

                            val tvMerchantId = dialogLayout.findViewById<MMTextView>(R.id.tvMerchantId)
                            tvMerchantId.text = getString(R.string.merchantId, tranxNum)

                            val tvMerchantAmount = dialogLayout.findViewById<MMTextView>(R.id.tvMerchantAmount)
                            tvMerchantAmount.text = getString(R.string.merchantAmount, amount)

                            val qrCode = MultiFormatWriter()

                            // The QR code carries the encrypted transaction id and amount
                            plainText = "EPTXNID=" + it.data!!.transactionId + "|EPAMOUNT=" + amount
                            // The encrypted result, not plainText, is what the QR code carries, so a
                            // scanner must hold the same key (AppConstant.ENCDECKEY) to read the id
                            // and amount.
                            val encryptedText = callJs.callEncryptFunction(mContext, plainText, AppConstant.ENCDECKEY).toString()
                            // Only CHARACTER_SET is set, so ZXing encodes the encrypted text using
                            // ISO-8859-1 bytes.
                            val hintMap = Hashtable<EncodeHintType, Any>(2)
                            hintMap[EncodeHintType.CHARACTER_SET] = "ISO-8859-1"
                            // The code is drawn at 200 by 200; on a WriterException the ImageView
                            // stays empty but the dialog still opens.
                            try {
                                val bitMatrix = qrCode.encode(
                                    encryptedText,
                                    BarcodeFormat.QR_CODE, 200, 200, hintMap
                                )
                                val qrCodeEncoder = BarcodeEncoder()
                                val bitmap = qrCodeEncoder.createBitmap(bitMatrix)
                                dialogLayout.findViewById<ImageView>(R.id.ivQr).setImageBitmap(bitmap)
                            } catch (error: WriterException) {
                                error.printStackTrace()
                            }

                            val tvMerchantMessage =
                                dialogLayout.findViewById<MMTextView>(R.id.tvMerchantMessage)
                            tvMerchantMessage.text = it.data!!.responseMessage.toString()

                            dialogLayout.findViewById<Button>(R.id.btnClose)
                                .setOnClickListener { merchantAlertBox.dismiss() }
                            merchantAlertBox.show()

                        }

                    }

                    // In this branch the positive button calls alreadyLogin and the negative
                    // button opens LoginActivity; the same pair appears in the other two
                    // observers.
                    it.data!!.responseCode == "1212" -> {
                        if (loadingDialog.isShowing)
                            loadingDialog.dismiss()
                        dialog.setText("Ok", "Cancel", "Already login", true)
                        dialog.setPositiveButton {
                            dialog.dismiss()
                            alreadyLogin()
                        }
                        dialog.setNegativeButton {
                            dialog.dismiss()
                            startActivity(LoginActivity.newIntent(mContext))
                        }
                        if (!dialog.isShowing)
                            dialog.show()
                    }
                    else -> {
                        if (loadingDialog.isShowing)
                            loadingDialog.dismiss()
                        dialog.setText("OK", "no", it.data!!.responseMessage!!, false)
                        dialog.setPositiveButton { dialog.dismiss() }
                        if (!dialog.isShowing)
                            dialog.show()
                    }
                }

            } else {
                // With no data, ErrorHandler turns it.error into the text shown; when error is
                // also null the message stays null.
                if (loadingDialog.isShowing)
                    loadingDialog.dismiss()
                var errorMessage: String? = null
                if (it.error != null) {
                    errorMessage = it.error?.let {
                        ErrorHandler(mContext).getErrorMessage(it)
                    }
                }
                dialog = ConfirmDialog(mContext)
                dialog.setText("OK", "no", errorMessage.toString(), false)
                dialog.setPositiveButton { dialog.dismiss() }
                if (!dialog.isShowing)
                    dialog.show()

            }
        })
        // Handles the answer to addToFav; the loading dialog started there is dismissed in both
        // the data and no-data branches.
        viewModel.getAddFavResponse()!!.observe(this, Observer {
            dialog = ConfirmDialog(mContext)
            if (it.data != null) {
                if (loadingDialog.isShowing)
                    loadingDialog.dismiss()
                when {
                    // The "00", "101" and fallback branches all show the server message with an OK
                    // button; only "1212" differs.
                    it.data!!.responseCode == "00" -> {
                        dialog.setText("OK", "no", it.data!!.responseMessage!!, false)
                        dialog.setPositiveButton { dialog.dismiss() }

                        if (!dialog.isShowing)
                            dialog.show()
                    }
                    it.data!!.responseCode == "1212" -> {
                        // Besides the login dialog, this branch closes the OtpDialog and calls
                        // setOtpShowing(true), and it shows the dialog without the isShowing
                        // guard.
                        transactionDialog.dismiss()
                        setOtpShowing(true)
                        dialog.setText("Ok", "Cancel", "Already Login", true)
                        dialog.setPositiveButton {
                            dialog.dismiss()

                            alreadyLogin()
                        }
                        dialog.setNegativeButton {
                            dialog.dismiss()

                            startActivity(LoginActivity.newIntent(mContext))
                        }
                        dialog.show()
                    }
                    it.data!!.responseCode=="101" -> {
                        dialog.setText("OK", "no", it.data!!.responseMessage!!, false)
                        dialog.setPositiveButton { dialog.dismiss() }

                        if (!dialog.isShowing)
                            dialog.show()
                    }
                    else -> {
                        dialog.setText("OK", "no", it.data!!.responseMessage!!, false)
                        dialog.setPositiveButton { dialog.dismiss() }
                        if (!dialog.isShowing)
                            dialog.show()
                    }
                }

            } else {
                if (loadingDialog.isShowing)
                    loadingDialog.dismiss()
                transactionDialog.dismiss()
                // With no data the error object is not read; a fixed message is shown instead.
                dialog.setText("Ok", "Cancel", "Sever Error.Please Try Again Soon", false)
                dialog.setPositiveButton { dialog.dismiss() }
                dialog.show()
            }
        })

        // Every confirm outcome is reported through FirebaseReport with amount and firebaseType,
        // using "success", "Already login" or the server message as the status.
        viewModel.getConfirmCashOut()!!.observe(this, Observer {
            if (it.data != null) {
                dialog = ConfirmDialog(mContext)
                when {
                    it.data!!.responseCode == "00" -> {
                        if (loadingDialog.isShowing)
                            loadingDialog.dismiss()
                        FirebaseUtil(mContext).FirebaseReport(amount, "success", firebaseType)
                        // The transaction id follows "TID: " in the response message
                        tranxNum = it.data!!.responseMessage?.split("TID: ")?.getOrNull(1) ?: ""
                        dialog.setText("OK", "no", it.data!!.responseMessage!!, false)
                        dialog.setPositiveButton { dialog.dismiss() }
                        // Only this branch offers the favourite button, so addToFav runs with the
                        // id just parsed above.
                        dialog.isHasFavourite(true)
                        dialog.setFavButton {
                            addToFav();
                        }
                        if (!dialog.isShowing)
                            dialog.show()

                    }

                    it.data!!.responseCode == "1212" -> {
                        if (loadingDialog.isShowing)
                            loadingDialog.dismiss()
                        FirebaseUtil(mContext).FirebaseReport(amount, "Already login", firebaseType)
                        dialog.setText("Ok", "Cancel", "Already login", true)
                        dialog.setPositiveButton {
                            dialog.dismiss()

                            alreadyLogin()
                        }
                        dialog.setNegativeButton {
                            dialog.dismiss()

                            startActivity(LoginActivity.newIntent(mContext))
                        }
                        if (!dialog.isShowing)
                            dialog.show()
                    }

                    else -> {
                        if (loadingDialog.isShowing)
                            loadingDialog.dismiss()
                        FirebaseUtil(mContext).FirebaseReport(amount, it.data!!.responseMessage!!, firebaseType)
                        // Retry rebuilds the same CashOutDialog as the first step. tranxNum still
                        // holds the cash-out answer's id here, because only the "00" branch
                        // replaces it.
                        dialog.setText("Retry", "No", it.data!!.responseMessage!!, false)
                        dialog.setPositiveButton {
                            dialog.dismiss()
                            val cashOutDialog = CashOutDialog(mContext)
                            cashOutDialog.setTitle("Enter Details")
                            cashOutDialog.setPaymentType(paymentType)
                            cashOutDialog.setSenderNumber(epSharedPreferences.fromPreference("phNumber", ""))
                            cashOutDialog.setRecipientNumber(toNumber)
                            cashOutDialog.setVoucherId(tranxNum)
                            cashOutDialog.setPositiveButton {
                                val otpString =
                                    cashOutDialog.findViewById<OtpView>(R.id.etOtp).text.toString()
                                PIN = epSharedPreferences.fromPreference("pin", "")
                                viewModel.callConfirmCashOut(PIN, otpString,tranxNum)
                                loadingDialog = CustomDialog().processingDialog(mContext)
                                loadingDialog.show()
                                cashOutDialog.dismiss()
                            }
                            cashOutDialog.setNegativeButton {
                                cashOutDialog.dismiss()
                            }
                            cashOutDialog.show()
                        }
                        if (!dialog.isShowing)
                            dialog.show()
                    }
                }
            } else {
                // Same error handling as the cash-out observer, through ErrorHandler.
                if (loadingDialog.isShowing)
                    loadingDialog.dismiss()
                var errorMessage: String? = null
                if (it.error != null) {
                    errorMessage = it.error?.let {
                        ErrorHandler(mContext).getErrorMessage(it)
                    }
                }
                dialog = ConfirmDialog(mContext)
                dialog.setText("OK", "no", errorMessage.toString(), false)
                dialog.setPositiveButton { dialog.dismiss() }
                if (!dialog.isShowing)
                    dialog.show()

            }
        })

    }

    /**
     * Sends the stored PIN, transferTypeCode, tranxNum and requestCodeType, closes the current
     * ConfirmDialog, and shows a loading dialog that the getAddFavResponse observer dismisses.
     */
    fun addToFav() {
        viewModel.callAddFav(PIN, transferTypeCode, tranxNum, requestCodeType)
        if (dialog.isShowing) {
            dialog.dismiss()
        }
        loadingDialog = CustomDialog().loadingDialogNoMessage(mContext, "Adding to Favourite....")
        loadingDialog.show()
    }

    /**
     * Acts only on the contact request code with RESULT_OK; the result intent is assumed to be
     * present then.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == AppConstant.REQUEST_CODE_PICK_CONTACTS && resultCode == Activity.RESULT_OK) {
            retrieveContactNumber(data!!.data)
        }
    }

    /**
     * Reads the NUMBER column of the first row behind the picked contact's URI and writes it into
     * the phone field. A null URI leaves the field untouched.
     */
    private fun retrieveContactNumber(uriContact: Uri?) {
        var phoneNumber: String? = null// variable to hold the phone number
        val projection = arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER)                                                    // Create the projection (SQL fields) for the query
        if (uriContact != null) {
            // Only the NUMBER column is projected, so the cursor holds just that column.
            val cursor = activity!!.contentResolver.query(uriContact, projection, null, null, null)
            // Retrieve the phone number from the NUMBER column
            if (cursor != null && cursor.moveToFirst()) {
                val column = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
                phoneNumber = cursor.getString(column)
            }
            // Close the cursor
            cursor?.close()

            // This runs even when no row was found, so an empty cursor sets null and clears the
            // field.
            contentView.findViewById<TextInputEditText>(R.id.etPhoneNumber).setText(phoneNumber)

        }

    }

}
