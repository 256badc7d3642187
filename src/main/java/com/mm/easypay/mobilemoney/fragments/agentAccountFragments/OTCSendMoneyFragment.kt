/*
 * Shows a bottom sheet form where an agent enters a sender and a recipient (mobile number, name,
 * NRC) plus an amount, then submits an OTC send-money request. setupDialog inflates the layout,
 * builds the loading dialog, wires the views in initView and then subscribes in observerViewModel.
 * That order matters because the observer uses the view model that initView creates. A Continue
 * tap validates every field and opens an InfoShowDialog for review and OTP entry; its confirm
 * button calls agentViewModel.callOTCSendMoney. The observer then hides the loading dialog,
 * reports the outcome through FirebaseUtil using the stored amount, and shows a ConfirmDialog. Two
 * contact icons fill the sender or recipient phone field from a picked contact once READ_CONTACTS
 * is granted.
 */
package com.mm.easypay.mobilemoney.fragments.agentAccountFragments

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.provider.ContactsContract
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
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
import com.mm.easypay.mobilemoney.components.InfoShowDialog
import com.mm.easypay.mobilemoney.datas.XmlResponse
import com.mm.easypay.mobilemoney.fragments.BaseFragments.BaseBottomSheetFragment
import com.mm.easypay.mobilemoney.networks.ApiResponse
import com.mm.easypay.mobilemoney.utils.AppConstant
import com.mm.easypay.mobilemoney.utils.FirebaseUtil
import com.mm.easypay.mobilemoney.viewmodels.AgentAccountViewModel
import com.mukesh.OtpView
import org.mmtextview.components.MMProgressDialog

class OTCSendMoneyFragment : BaseBottomSheetFragment() {

    /**
     * Set in onAttach, which runs before setupDialog, so the dialogs, Firebase reports and toasts
     * below can all use it.
     */
    lateinit var mContext: Context
    /**
     * Holds the inflated layout. Every view lookup in this class goes through it, so it must be
     * assigned before initView runs.
     */
    lateinit var contentView: View
    /**
     * Keeps the data of the most recent response; the observer overwrites it on each emission and
     * reads it only within that same callback.
     */
    private var otcSendmoneyResponse: XmlResponse? = null
    lateinit var agentViewModel: AgentAccountViewModel
    lateinit var loadingDialog: MMProgressDialog
    private lateinit var dialog: ConfirmDialog
    /**
     * Passed as the last argument of every FirebaseReport call, so all reports from this screen
     * share one label.
     */
    var firebaseType = "OTCSendMoney"
    /**
     * Rewritten on every Continue tap and read later by the observer, so each Firebase report
     * carries the amount from the most recent tap, even if the field was edited since.
     */
    var amount = ""

    companion object {
        fun newInstance(): OTCSendMoneyFragment {
            return OTCSendMoneyFragment()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    /**
     * Builds the sheet in a fixed order: content view, then loading dialog, then listeners and
     * view model, then the observer. Each step relies on fields the earlier ones set.
     */
    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        // Inflated with no parent and then made the dialog's whole content, so contentView is the
        // root of every later findViewById.
        contentView = View.inflate(context, R.layout.fragment_otcsend_money, null)
        dialog.setContentView(contentView)

        val customDialog = CustomDialog()
        // Created before observerViewModel subscribes, because every observer branch dismisses it.
        loadingDialog = customDialog.processingDialog(mContext)

        initView()

        observerViewModel()
        screenHeight(contentView)
    }

    private fun initView() {
        // Scoped to this fragment via ViewModelProviders.of(this), so observerViewModel and the
        // confirm button use the same instance.
        agentViewModel = ViewModelProviders.of(this).get(AgentAccountViewModel::class.java)

        contentView.findViewById<ImageView>(R.id.ivDownArrow).setOnClickListener {
            dismiss()
        }

        contentView.findViewById<Button>(R.id.btnCancel).setOnClickListener {
            dismiss()
        }

        // On Enter key-down, focus moves to Continue and the event is consumed. Other keys and
        // key-up events return false, so the field handles them as usual.
        contentView.findViewById<TextInputEditText>(R.id.etAmount).setOnKeyListener(object : View.OnKeyListener{
            override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    when (keyCode) {
                        KeyEvent.KEYCODE_ENTER -> {
                            contentView.findViewById<Button>(R.id.btnContinue).requestFocus()
                            return true
                        }
                    }
                }
                return false
            }

        })
        // The checks below run one after another and each sets or clears its own error, so every
        // invalid field shows its message at once. Each failure calls requestFocus, so focus ends
        // on the last failing field in this order, with amount last.
        contentView.findViewById<Button>(R.id.btnContinue).setOnClickListener {
            //sender data
            var secPhNo = contentView.findViewById<TextInputEditText>(R.id.etSenderMobileNo).text.toString().trim()
            var secName = contentView.findViewById<TextInputEditText>(R.id.etSenderName).text.toString().trim()
            var secNRC = contentView.findViewById<TextInputEditText>(R.id.etSenderNRCNumber).text.toString().trim()
            //recipient data
            var recPhNo = contentView.findViewById<TextInputEditText>(R.id.etRecipientMobileNumber).text.toString().trim()
            var recName = contentView.findViewById<TextInputEditText>(R.id.etRecipientName).text.toString().trim()
            var recNRC = contentView.findViewById<TextInputEditText>(R.id.etRecipientNRCNumber).text.toString().trim()
            amount = contentView.findViewById<TextInputEditText>(R.id.etAmount).text.toString().trim()
            var isValidForm = true
            //sender mobile
            if (secPhNo.isEmpty()) {
                contentView.findViewById<TextInputLayout>(R.id.tilSenderMobileNo).error = "Please enter mobile number"
                contentView.findViewById<TextInputEditText>(R.id.etSenderMobileNo).requestFocus()
                isValidForm = false
            } else if (secPhNo.length < 7) {
                contentView.findViewById<TextInputLayout>(R.id.tilSenderMobileNo).error = "Please enter valid mobile number"
                contentView.findViewById<TextInputEditText>(R.id.etSenderMobileNo).requestFocus()
                isValidForm = false
            } else {
                contentView.findViewById<TextInputLayout>(R.id.tilSenderMobileNo).error = null
            }
            //sender name
            if (secName.isEmpty()) {
                contentView.findViewById<TextInputLayout>(R.id.tilSenderName).error = "Please enter sender name"
                contentView.findViewById<TextInputEditText>(R.id.etSenderName).requestFocus()
                isValidForm = false
            } else {
                contentView.findViewById<TextInputLayout>(R.id.tilSenderName).error = null
            }
            //sender nrc
            if (secNRC.isEmpty()) {
                contentView.findViewById<TextInputLayout>(R.id.tilSenderNRCNumber).error = "Please enter sender nrc number"
                contentView.findViewById<TextInputEditText>(R.id.etSenderNRCNumber).requestFocus()
                isValidForm = false
            } else if(secNRC.length < 6) {
                contentView.findViewById<TextInputLayout>(R.id.tilSenderNRCNumber).error = "Please enter valid nrc number"
                contentView.findViewById<TextInputEditText>(R.id.etSenderNRCNumber).requestFocus()
                isValidForm = false
            } else {
                contentView.findViewById<TextInputLayout>(R.id.tilSenderNRCNumber).error = null
            }
            //Recipient mobile
            if (recPhNo.isEmpty()) {
                contentView.findViewById<TextInputLayout>(R.id.tilRecipientMobileNumber).error = "Please enter mobile number"
                contentView.findViewById<TextInputEditText>(R.id.etRecipientMobileNumber).requestFocus()
                isValidForm = false
            } else if (recPhNo.length < 7) {
                contentView.findViewById<TextInputLayout>(R.id.tilRecipientMobileNumber).error = "Please enter valid mobile number"
                contentView.findViewById<TextInputEditText>(R.id.etRecipientMobileNumber).requestFocus()
                isValidForm = false
            } else {
                contentView.findViewById<TextInputLayout>(R.id.tilRecipientMobileNumber).error = null
            }
            //Recipient  name
            if (recName.isEmpty()) {
                contentView.findViewById<TextInputLayout>(R.id.tilRecipientName).error = "Please enter recipient name"
                contentView.findViewById<TextInputEditText>(R.id.etRecipientName).requestFocus()
                isValidForm = false
            } else {
                contentView.findViewById<TextInputLayout>(R.id.tilRecipientName).error = null
            }
            //Recipient  NRC
            if (recNRC.isEmpty()) {
                contentView.findViewById<TextInputLayout>(R.id.tilRecipientNRCNumber).error = "Please enter recipient nrc number"
                contentView.findViewById<TextInputEditText>(R.id.etRecipientNRCNumber).requestFocus()
                isValidForm = false
            } else if(recNRC.length < 6) {
                contentView.findViewById<TextInputLayout>(R.id.tilRecipientNRCNumber).error = "Please enter valid nrc number"
                contentView.findViewById<TextInputEditText>(R.id.etRecipientNRCNumber).requestFocus()
                isValidForm = false
            } else {
                contentView.findViewById<TextInputLayout>(R.id.tilRecipientNRCNumber).error = null
            }
            //Amount
            if (amount.isEmpty()) {
                contentView.findViewById<TextInputLayout>(R.id.tilAmount).error = "Please enter amount"
                contentView.findViewById<TextInputEditText>(R.id.etAmount).requestFocus()
                isValidForm = false
            } else if ((amount.toDoubleOrNull() ?: 0.0) < 1000) {
                contentView.findViewById<TextInputLayout>(R.id.tilAmount).error = getString(R.string.amount_1000)
                contentView.findViewById<TextInputEditText>(R.id.etAmount).requestFocus()
                isValidForm = false
            } else {
                // Reached only when the amount passed its own checks. The confirm dialog still opens
                // only if every earlier field check left isValidForm true.
                contentView.findViewById<TextInputLayout>(R.id.tilAmount).error = null
                if (isValidForm) {
                    //Dialog For User Check
                    val confirmDialog = InfoShowDialog(mContext)
                    confirmDialog.paymentType = "OTC Send Money"
                    confirmDialog.secPhNo = secPhNo
                    confirmDialog.secName = secName
                    confirmDialog.secNRC = secNRC
                    confirmDialog.recPhNo = recPhNo
                    confirmDialog.recName = recName
                    confirmDialog.recNRC = recNRC
                    confirmDialog.amount = amount
                    confirmDialog.confirmButton(View.OnClickListener {
                        // The OTP is read from the dialog's OtpView at the moment of the tap and
                        // passed on as typed, with no check here.
                        var otp = confirmDialog.findViewById<OtpView>(R.id.etOtp).text.toString()
                        agentViewModel.callOTCSendMoney(secPhNo, secName, secNRC, recPhNo,
                        recName, recNRC, amount, otp)
                        // Shown after the call starts and hidden only by the observer's callback,
                        // which dismisses it in every branch.
                        loadingDialog.show()
                        confirmDialog.dismiss()
                    })
                    confirmDialog.cancelButton(View.OnClickListener { confirmDialog.dismiss() })
                    confirmDialog.show()
                }
            }
        }

        contentView.findViewById<ImageView>(R.id.ivContactPick1).setOnClickListener {
            // The request codes 11 and 22 say which phone field the picked number fills.
            // onActivityResult and retrieveContactNumber check these same constants, so all three
            // places must stay in step.
            phoneContactPick(AppConstant.REQUEST_CODE_PICK_CONTACTS)
        }

        contentView.findViewById<ImageView>(R.id.ivContactPick2).setOnClickListener {
            phoneContactPick(AppConstant.REQUEST_CODE_PICK_CONTACTS_TWO)
        }
    }

    private fun observerViewModel() {
        // Bound to this fragment's lifecycle. Each emission creates a new ConfirmDialog into the
        // dialog field and hides the loading dialog before choosing a branch by response code.
        agentViewModel.otcSendMoney()!!.observe(this, Observer<ApiResponse<XmlResponse>> {
            otcSendmoneyResponse = it.data
            dialog = ConfirmDialog(mContext)
            loadingDialog.dismiss()
            // When the response carries no data, a fixed server-error message is shown and no
            // Firebase report is sent.
            if (otcSendmoneyResponse != null) {
                // The "00" branch is reported as "success" and shows the server's message; OK just
                // closes the dialog.
                if(otcSendmoneyResponse!!.responseCode == "00") {
                    FirebaseUtil(mContext).FirebaseReport(amount, "success", firebaseType)
                    dialog.setText("Ok", "Cancel", otcSendmoneyResponse!!.responseMessage.toString(), false)

                    dialog.setPositiveButton(View.OnClickListener {
                        dialog.dismiss()
                    })
                    dialog.show()
                }else if(otcSendmoneyResponse!!.responseCode == "1212") {
                    FirebaseUtil(mContext).FirebaseReport(amount, "Already Login", firebaseType)
                    setOtpShowing(true)
                    dialog.setText("Ok", "Cancel", "Already Login", false)

                    dialog.setPositiveButton(View.OnClickListener {
                        dialog.dismiss()
                        alreadyLogin()
                    })

                    dialog.setNegativeButton(View.OnClickListener {
                        dialog.dismiss()
                        startActivity(LoginActivity.newIntent(mContext))
                    })
                    dialog.show()
                }else{
                    // For any other code, the server's message serves as both the Firebase status
                    // and the dialog text.
                    FirebaseUtil(mContext).FirebaseReport(amount, otcSendmoneyResponse!!.responseMessage.toString(), firebaseType)
                    dialog.setText("Ok", "Cancel", otcSendmoneyResponse!!.responseMessage.toString(), false)

                    dialog.setPositiveButton(View.OnClickListener {
                        dialog.dismiss()
                    })
                    dialog.show()
                }
            } else {
                dialog.setText("Ok", "Cancel", "Sever Error.Please Try Again Soon", false)

                dialog.setPositiveButton(View.OnClickListener {
                    dialog.dismiss()
                })
                dialog.show()
            }

        })
    }

    /**
     * Asks for READ_CONTACTS through Dexter and only then opens the picker. requestCode is passed
     * straight to startActivityForResult, so the result can be routed to the right field.
     */
    private fun phoneContactPick(requestCode: Int){
        Dexter.withActivity(activity)
                .withPermissions(Manifest.permission.READ_CONTACTS)
                .withListener(object : MultiplePermissionsListener {
                    override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
                        // check if all permissions are granted
                        if (report!!.areAllPermissionsGranted()) {

                            // If  permissions are granted
                            val contactIntent =  Intent(Intent.ACTION_PICK)
                            // Using the phone content type makes the picker return a phone-data
                            // URI, which matches the NUMBER projection queried in
                            // retrieveContactNumber.
                            contactIntent.type = ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE
                            startActivityForResult(contactIntent, requestCode)
                        }

                        // check for permanent denial of any permission
                        if (report.isAnyPermissionPermanentlyDenied) {
                            // permission is denied permenantly, navigate user to app settings
                            showSettingsDialog()
                        }
                    }

                    override fun onPermissionRationaleShouldBeShown(permissions: MutableList<PermissionRequest>?, token: PermissionToken?) {
                        // Continues the request straight away, with no rationale UI of its own, so
                        // the system prompt appears.
                        token!!.continuePermissionRequest()
                    }
                }).withErrorListener(object : PermissionRequestErrorListener {
                    override fun onError(error: DexterError?) {
                        // Dexter errors only show a short toast; no picker opens and the phone
                        // fields stay unchanged.
                        Toast.makeText(mContext, "Error occurred! ", Toast.LENGTH_SHORT).show()
                    }
                }).onSameThread()
                .check()
    }

    /**
     * Only results whose request code is one of the two contact-pick codes are handled here. Any
     * other request code is left to the super call.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled pick returns a result other than RESULT_OK and changes nothing.
        if (resultCode == Activity.RESULT_OK) {

            //we are here because data has a contact stored in it lets extract it
            if (requestCode == AppConstant.REQUEST_CODE_PICK_CONTACTS || requestCode == AppConstant.REQUEST_CODE_PICK_CONTACTS_TWO) {
                //Grab the phone number
                val uriContact: Uri? = data!!.data
                retrieveContactNumber(uriContact, requestCode)
            }
        }
    }

    /**
     * Reads one phone number from the picked URI and writes it into the field the request code
     * points to. A null URI leaves both fields as they are.
     */
    private fun retrieveContactNumber(uriContact: Uri?, requestCode: Int) {
        var contactNumber: String? = null

        if (uriContact != null) {
            // query the phone number of the picked contact
            val cursorID: Cursor? = activity!!.contentResolver.query(
                uriContact,
                arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER),
                null,
                null,
                null
            )

            // Only the first row is read. An empty cursor leaves contactNumber null, and that null
            // is still passed to setText below.
            if (cursorID != null && cursorID.moveToFirst()) {

                contactNumber = cursorID.getString(
                    cursorID.getColumnIndex(
                        ContactsContract.CommonDataKinds.Phone.NUMBER
                    )
                )
            }
            // Closed whether or not a row was found, before the field is updated.
            cursorID?.close()

            // Only REQUEST_CODE_PICK_CONTACTS fills the sender field. Any other code that reaches
            // here, which from onActivityResult can only be REQUEST_CODE_PICK_CONTACTS_TWO, fills
            // the recipient field.
            if (requestCode == AppConstant.REQUEST_CODE_PICK_CONTACTS){
                contentView.findViewById<TextInputEditText>(R.id.etSenderMobileNo).setText(contactNumber)
            }else{
                contentView.findViewById<TextInputEditText>(R.id.etRecipientMobileNumber).setText(contactNumber)
            }
        }
    }

}
