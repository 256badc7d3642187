/*
 * Shows a bottom sheet for a cash-in to a customer phone number or an agent id, and optionally
 * saves the finished transaction as a favourite. The cash-in button validates the fields and opens
 * an OtpDialog that collects a PIN, then calls viewModel.callCashIn. The getCashIn observer shows
 * the outcome in a ConfirmDialog and reports it to Firebase. A successful result offers addToFav,
 * which sends the stored transaction id to callAddFav, whose reply arrives through
 * getAddFavResponse. onAttach must run before setupDialog, which inflates contentView before
 * initView and the observers use it.
 */
package com.mm.easypay.mobilemoney.fragments.agentAccountFragments

import android.Manifest
import android.app.Activity.RESULT_OK
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.provider.ContactsContract
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.DexterError
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.PermissionRequestErrorListener
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.mm.easypay.mobilemoney.R
import com.mm.easypay.mobilemoney.activities.LoginActivity
import com.mm.easypay.mobilemoney.components.ConfirmDialog
import com.mm.easypay.mobilemoney.components.CustomDialog
import com.mm.easypay.mobilemoney.components.OtpDialog
import com.mm.easypay.mobilemoney.datas.XmlResponse
import com.mm.easypay.mobilemoney.exception.ErrorHandler
import com.mm.easypay.mobilemoney.fragments.BaseFragments.BaseBottomSheetFragment
import com.mm.easypay.mobilemoney.networks.ApiResponse
import com.mm.easypay.mobilemoney.utils.AppConstant
import com.mm.easypay.mobilemoney.utils.EasyPayPreferenceManager
import com.mm.easypay.mobilemoney.utils.FirebaseUtil
import com.mm.easypay.mobilemoney.viewmodels.AgentAccountViewModel
import com.mukesh.OtpView
import org.mmtextview.components.MMProgressDialog

class CashInSlideShowFragment : BaseBottomSheetFragment() {
    /**
     * Copied from the phone field when the cash-in button passes validation; later edits to the
     * field do not change a request already sent.
     */
    var toNumber = ""
    /**
     * Replaced by a new ConfirmDialog for every response, so addToFav only dismisses the dialog
     * from the latest response.
     */
    lateinit var dialog: ConfirmDialog
    /**
     * Assigned only when the cash-in button passes validation; the add-favourite observer
     * dismisses it in some branches.
     */
    lateinit var transactionDialog: OtpDialog
    /**
     * Captured with toNumber at submit and reused by the observer as the amount in every Firebase
     * report for that request.
     */
    var amount = ""
    /**
     * Reassigned before each request, so the observers' isShowing checks and dismiss calls act on
     * the most recent progress dialog.
     */
    lateinit var loadingDialog: MMProgressDialog
    var paymentType = ""
    lateinit var viewModel: AgentAccountViewModel
    lateinit var contentView: View
    private lateinit var epSharedPreferences: EasyPayPreferenceManager
    /**
     * Set from the transactionId of a cash-in response with code "00", or left empty when that id
     * is null; addToFav sends it.
     */
    var tranxNum = ""
    lateinit var mContext: Context
    /**
     * Read once in setupDialog from the "pin" preference with an empty default, and sent only with
     * the add-favourite request; cash-in uses the PIN typed into the OtpDialog instead.
     */
    private var PIN = ""
    /**
     * Fixed value passed only to callAddFav.
     */
    private var requestCodeType = "WP"
    /**
     * Sent with both the cash-in and the add-favourite requests, so a favourite uses whichever
     * radio is checked when addToFav runs.
     */
    var transferTypeCode = "CUSTCI"
    /**
     * Starts as the customer cash-in label, matching the radio checked by default; a radio change
     * switches it together with transferTypeCode.
     */
    var firebaseType = "CustomerCashIn"
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    /**
     * Runs before setupDialog, so the context, preferences and analytics instance are ready when
     * the dialog is built.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        epSharedPreferences = EasyPayPreferenceManager(context)
        mContext = context
        firebaseAnalytics = FirebaseAnalytics.getInstance(context)
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        /** dialog  xml file */
        contentView = View.inflate(context, R.layout.fragment_cash_in, null)
        dialog.setContentView(contentView)
        // Created up front so the observers can call isShowing on it even when no request has
        // replaced it yet.
        loadingDialog = CustomDialog().processingDialog(mContext)
        // Scoped to this fragment, so both LiveData sources observed below belong to the same view
        // model instance.
        viewModel = ViewModelProviders.of(this).get(AgentAccountViewModel::class.java)
        paymentType = getString(R.string.cash_in)

        PIN = epSharedPreferences.fromPreference("pin", "")

        //initialize
        initView()
        // Observers are registered once per dialog setup with the fragment as lifecycle owner.
        observerViewModel()
        //to reduce dialog
        screenHeight(contentView)
    }

    private fun initView() {
        contentView.findViewById<ImageView>(R.id.ivDownArrow).setOnClickListener { dismiss() }
        contentView.findViewById<Button>(R.id.btnCancel).setOnClickListener { dismiss() }
        // Switching the radio changes the field hint, both type codes and whether contact picking
        // is offered; only the customer option shows the contact icon.
        contentView.findViewById<RadioGroup>(R.id.rdgUserType)
            .setOnCheckedChangeListener { group, checkedId ->
                val radio: RadioButton = contentView.findViewById(checkedId)
                if (radio.id == R.id.rdoCustomer) {
                    contentView.findViewById<TextInputLayout>(R.id.tilPhNumber).hint =
                        "Phone Number"
                    transferTypeCode = "CUSTCI"
                    firebaseType = "CustomerCashIn"
                    val contactPick = contentView.findViewById<ImageView>(R.id.ivContactPick)
                    contactPick.visibility = View.VISIBLE
                } else {
                    contentView.findViewById<TextInputLayout>(R.id.tilPhNumber).hint = "AgentId"
                    transferTypeCode = "AGTCI"
                    firebaseType = "AgentCashIn"
                    val contactPick = contentView.findViewById<ImageView>(R.id.ivContactPick)
                    contactPick.visibility = View.GONE
                }
            }

        contentView.findViewById<Button>(R.id.btnCashIn).setOnClickListener {

            // Phone is checked before amount, and each branch clears the other field's error so
            // only one error shows; with both fields empty only the phone error appears. Only
            // empty text is rejected here.
            if (contentView.findViewById<TextInputEditText>(R.id.etPhoneNumber).text.toString().equals("")) {
                contentView.findViewById<TextInputLayout>(R.id.tilPhNumber).error = "Please Enter Phone Number!"

                contentView.findViewById<TextInputLayout>(R.id.tilAmount).error = null
            } else if (contentView.findViewById<TextInputEditText>(R.id.etAmount).text.toString().equals("")) {
                contentView.findViewById<TextInputLayout>(R.id.tilAmount).error = "Please Enter Amount!"

                contentView.findViewById<TextInputLayout>(R.id.tilPhNumber).error = null
            } else {
                contentView.findViewById<TextInputLayout>(R.id.tilAmount).error = null
                contentView.findViewById<TextInputLayout>(R.id.tilPhNumber).error = null

                amount = contentView.findViewById<TextInputEditText>(R.id.etAmount).text.toString()
                toNumber = contentView.findViewById<TextInputEditText>(R.id.etPhoneNumber).text.toString()

                // A new OtpDialog is built for each valid tap, filled with the payment type,
                // number and amount for the user to confirm.
                transactionDialog = OtpDialog(mContext)
                val transactionInfo = getString(R.string.transaction_datas, paymentType, toNumber, amount)

                transactionDialog.setPaymentType(paymentType)
                transactionDialog.setMobileNumber(toNumber)
                transactionDialog.setAmount(amount)

                transactionDialog.setTransferData(true)

                transactionDialog.setPaymentTypeLabel(getString(R.string.payment_type))
                transactionDialog.setMobileNumberLabel(getString(R.string.mobile_number))
                transactionDialog.setAmountLabel(getString(R.string.amount))

                transactionDialog.setPositiveButton { v: View? ->

                    var otp = transactionDialog.findViewById<OtpView>(R.id.etOtp).text.toString()

                    // Input shorter than four characters shakes the view, shows a toast and keeps
                    // the dialog open; "123" is rejected and "1234" is sent.
                    if (otp.length < 4) {
                        val shake = AnimationUtils.loadAnimation(mContext, R.anim.shake)
                        transactionDialog.findViewById<OtpView>(R.id.etOtp).startAnimation(shake)
                        Toast.makeText(mContext, "Enter valid pin number! ", Toast.LENGTH_LONG).show()

                    } else {
                        // The request starts first, then a fresh progress dialog is shown and the
                        // OtpDialog closes; the cash-in observer dismisses the progress dialog
                        // when the response arrives.
                        viewModel.callCashIn(amount, toNumber, otp, transferTypeCode)

                        loadingDialog = CustomDialog().processingDialog(mContext)
                        loadingDialog.show()
                        transactionDialog.dismiss()
                    }
                }

                transactionDialog.setNegativeButton { v: View? ->
                    transactionDialog.dismiss()
                }
                transactionDialog.show()

            }


        }

        contentView.findViewById<ImageView>(R.id.ivContactPick).setOnClickListener {
            phoneContactPick()
        }
    }


    private fun phoneContactPick() {
        // Dexter asks for READ_CONTACTS; on grant a picker for phone-number entries starts, and
        // the chosen entry comes back through onActivityResult under REQUEST_CODE_PICK_CONTACTS.
        Dexter.withActivity(activity)
            .withPermissions(Manifest.permission.READ_CONTACTS)
            .withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                    // check if all permissions are granted
                    if (report.areAllPermissionsGranted()) {
                        val i = Intent(Intent.ACTION_PICK)
                        i.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE)
                        startActivityForResult(i, AppConstant.REQUEST_CODE_PICK_CONTACTS)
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
                    // No custom rationale is shown; the request goes straight on to the system
                    // prompt.
                    token.continuePermissionRequest()
                }
            })
            .withErrorListener(object : PermissionRequestErrorListener {
                override fun onError(error: DexterError) {
                    Toast.makeText(mContext, "Error occurred! ", Toast.LENGTH_SHORT).show()
                }
            })
            .onSameThread()
            .check()
    }

    private fun observerViewModel() {
        // Each response gets a new ConfirmDialog. Code "00" reports success, stores the
        // transaction id and offers a favourite button. Code "1212" offers alreadyLogin or a move
        // to LoginActivity. Any other code shows the server message. A response without data shows
        // the message that ErrorHandler builds from the error.
        viewModel.getCashIn()!!.observe(this, object : Observer<ApiResponse<XmlResponse>> {
            override fun onChanged(t: ApiResponse<XmlResponse>) {
                if (t.data != null) {
                    dialog = ConfirmDialog(mContext)
                    // Exact, case-sensitive match on the response code; every branch dismisses the
                    // progress dialog before showing its result.
                    if (t.data!!.responseCode.equals("00", ignoreCase = false)) {
                        if (loadingDialog.isShowing) loadingDialog.dismiss()
                        FirebaseUtil(mContext).FirebaseReport(
                            amount,
                            "success",
                            firebaseType
                        )
                        tranxNum = t.data!!.transactionId ?: ""
                        dialog.setText("OK", "no", t.data!!.responseMessage!!, false)
                        dialog.setPositiveButton { view: View? -> dialog.dismiss() }
                        dialog.isHasFavourite(true)
                        dialog.setFavButton { v: View? -> addToFav() }
                        if (!dialog.isShowing) dialog.show()
                    } else if ((t.data!!.responseCode.equals("1212", ignoreCase = false))) {
                        if (loadingDialog.isShowing) {
                            loadingDialog.dismiss()
                        }
                        FirebaseUtil(mContext).FirebaseReport(
                            amount,
                            "Already login",
                            firebaseType
                        )
                        dialog.setText("Ok", "Cancel", "Already login", true)
                        dialog.setPositiveButton() {
                            dialog.dismiss()
                            alreadyLogin()
                        }
                        dialog.setNegativeButton() {
                            dialog.dismiss()
                            startActivity(LoginActivity.newIntent(mContext))
                        }
                        if (!dialog.isShowing) dialog.show()
                    } else {
                        if (loadingDialog.isShowing) loadingDialog.dismiss()
                        FirebaseUtil(mContext).FirebaseReport(
                            amount,
                            t.data!!.responseMessage!!,
                            firebaseType
                        )
                        dialog.setText("OK", "no", t.data!!.responseMessage!!, false)
                        dialog.setPositiveButton { view: View? -> dialog.dismiss() }
                        if (!dialog.isShowing) dialog.show()
                    }
                } else {
                    if (loadingDialog.isShowing) loadingDialog.dismiss()

                    val err = t.error?.let { ErrorHandler(mContext).getErrorMessage(it) }
                    dialog = ConfirmDialog(mContext)
                    dialog.setText("OK", "no", err.toString(), false)
                    dialog.setPositiveButton { view: View? -> dialog.dismiss() }
                    if (!dialog.isShowing) dialog.show()

                }
            }
        })

        // Handles the reply to addToFav in the same pattern: "00", "101" and any other code show
        // the server message with one button, "1212" closes the OtpDialog and offers the login
        // choices, and a reply without data shows a fixed server error message.
        viewModel.getAddFavResponse()!!.observe(
                this,
                object : Observer<ApiResponse<XmlResponse>> {
                    override fun onChanged(t: ApiResponse<XmlResponse>) {

                        val xmlResponse = t.data
                        dialog = ConfirmDialog(mContext)
                        if (xmlResponse != null) {
                            if (loadingDialog.isShowing) loadingDialog.dismiss()
                            if (xmlResponse.responseCode.equals("00", ignoreCase = false)) {

                                dialog.setText("OK", "no", t.data!!.responseMessage!!, false)
                                dialog.setPositiveButton { v: View? -> dialog.dismiss() }
                                if (!dialog.isShowing()) dialog.show()
                            } else if (xmlResponse.responseCode.equals("1212", ignoreCase = false)) {
                                transactionDialog.dismiss()
                                // Called before the login-choice dialog appears for code "1212".
                                setOtpShowing(true)
                                dialog.setText("Ok", "Cancel", "Already Login", true)
                                dialog.setPositiveButton({
                                    dialog.dismiss()
                                    alreadyLogin()
                                })

                                dialog.setNegativeButton({
                                    dialog.dismiss()
                                    startActivity(LoginActivity.newIntent(mContext))
                                })
                                dialog.show()
                            } else if (xmlResponse.responseCode.equals("101", ignoreCase = false)
                            ) {
                                dialog.setText("OK", "no", xmlResponse.responseMessage!!, false)
                                dialog.setPositiveButton { v: View? -> dialog.dismiss() }
                                if (!dialog.isShowing()) dialog.show()
                            } else {
                                dialog.setText("OK", "no", xmlResponse.responseMessage!!, false)
                                dialog.setPositiveButton { v: View? -> dialog.dismiss() }
                                if (!dialog.isShowing()) dialog.show()
                            }
                        } else {
                            if (loadingDialog.isShowing) loadingDialog.dismiss()
                            transactionDialog.dismiss()
                            dialog.setText("Ok", "Cancel", "Sever Error.Please Try Again Soon", false)
                            dialog.setPositiveButton({
                                dialog.dismiss()
                            })
                            dialog.show()
                        }
                    }
                })
    }

    /**
     * Wired to the favourite button of the success dialog, so tranxNum is already filled from that
     * response. The success dialog closes and a progress dialog is shown; the add-favourite
     * observer dismisses it.
     */
    fun addToFav() {
        viewModel.callAddFav(PIN, transferTypeCode, tranxNum, requestCodeType)
        if (dialog.isShowing) dialog.dismiss()
        loadingDialog =
            CustomDialog().loadingDialogNoMessage(mContext, "Adding to Favourite....")
        loadingDialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a completed pick from this fragment's own request is handled; a cancelled picker
        // leaves the phone field unchanged.
        if (requestCode == AppConstant.REQUEST_CODE_PICK_CONTACTS && resultCode == RESULT_OK) {
            val contactData: Uri? = data!!.data
            retrieveContactNumber(contactData)
        }
    }

    /**
     * Queries the picked contact Uri for its NUMBER column and takes the first row. A null Uri
     * changes nothing. An empty cursor leaves contactNumber null, and setText(null) then empties
     * the phone field.
     */
    private fun retrieveContactNumber(uriContact: Uri?) {


        var contactNumber: String? = null

        if (uriContact != null) {
            // query the picked contact's phone number
            val cursorID: Cursor? = activity!!.contentResolver.query(
                uriContact, arrayOf(
                    ContactsContract.CommonDataKinds.Phone.NUMBER
                ), null, null, null
            )

            if (cursorID != null && cursorID.moveToFirst()) {
                contactNumber =
                    cursorID.getString(cursorID.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
            }
            // Closed whether or not a row was found, and skipped when the query returned no
            // cursor.
            cursorID?.close()
            contentView.findViewById<TextInputEditText>(R.id.etPhoneNumber).setText(contactNumber)
        }
    }


    companion object {
        /**
         * Takes no arguments; all state is set in onAttach and setupDialog once the fragment is
         * shown.
         */
        fun newInstance(): CashInSlideShowFragment {
            return CashInSlideShowFragment()
        }
    }

}
