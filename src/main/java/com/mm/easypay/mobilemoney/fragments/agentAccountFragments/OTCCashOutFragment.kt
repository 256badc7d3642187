/*
 * Runs a bottom sheet where an agent enters a sender number, a recipient number and a voucher id,
 * confirms them with an OTP in an info dialog, and then asks the view model to perform the OTC
 * cash out. The result comes back through LiveData that observerViewModel watches. It closes the
 * loading dialog, reports the outcome to FirebaseUtil and shows a ConfirmDialog chosen by response
 * code. Either number can be filled from the phone's contacts: phoneContactPick gets READ_CONTACTS
 * through Dexter and launches a picker with a request code. onActivityResult passes that code to
 * retrieveContactNumber, which writes the number into the matching field. setupDialog must build
 * the view, the loading dialog and the view model before the observer is attached.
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
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.textfield.TextInputEditText
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.mm.easypay.mobilemoney.R
import com.mm.easypay.mobilemoney.activities.LoginActivity
import com.mm.easypay.mobilemoney.components.ConfirmDialog
import com.mm.easypay.mobilemoney.components.CustomDialog
import com.mm.easypay.mobilemoney.components.InfoShowDialog
import com.mm.easypay.mobilemoney.datas.XmlResponse
import com.mm.easypay.mobilemoney.fragments.BaseFragments.BaseBottomSheetFragment
import com.mm.easypay.mobilemoney.utils.AppConstant
import com.mm.easypay.mobilemoney.utils.FirebaseUtil
import com.mm.easypay.mobilemoney.viewmodels.AgentAccountViewModel
import com.mukesh.OtpView
import org.mmtextview.components.MMProgressDialog

class OTCCashOutFragment : BaseBottomSheetFragment() {

    /**
     * Holds the latest result delivered by the observer and is overwritten on each emission; null
     * means no data arrived.
     */
    private var otcCashOutResponse: XmlResponse? = null
    /**
     * The same label is passed as the type in every OtcReport call.
     */
    private var firebaseType: String = "OTCCashOut"
    private lateinit var contentView: View
    /**
     * Set in onAttach, which the fragment lifecycle runs before setupDialog, where it is first
     * used to build the loading dialog.
     */
    private lateinit var mContext: Context
    private lateinit var loadingDialog : MMProgressDialog
    /**
     * A new ConfirmDialog is assigned here on every observer emission; the InfoShowDialog in
     * initView is a separate local with the same name.
     */
    private lateinit var dialog : ConfirmDialog
    private lateinit var agentViewModel: AgentAccountViewModel

    companion object {
        fun newInstance() = OTCCashOutFragment()
    }

     override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    /**
     * loadingDialog must exist before initView wires clicks that show it. initView assigns
     * agentViewModel, which observerViewModel reads immediately after, so these two calls cannot
     * be swapped.
     */
    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        contentView = View.inflate(context, R.layout.fragment_otccash_out, null)
        dialog.setContentView(contentView)
        val  customDialog = CustomDialog()
        loadingDialog = customDialog.processingDialog(mContext)
        initView()
        observerViewModel()
        screenHeight(contentView)
    }

    private fun initView() {
        // Scoped to this fragment, so the observer below and the click handler share one view
        // model instance.
        agentViewModel = ViewModelProviders.of(this).get(AgentAccountViewModel::class.java)

        contentView.findViewById<ImageView>(R.id.ivDownArrow)
            .setOnClickListener {
                dismiss()
            }

        contentView.findViewById<Button>(R.id.btnContinue).setOnClickListener {
            val mSenderMobileNo = contentView.findViewById<TextInputEditText>(R.id.etSenderMobileNumber).text.toString().trim()
            val mRecipientMobileNo = contentView.findViewById<TextInputEditText>(R.id.etRecipientMobileNumber).text.toString().trim()
            val mVoucherId = contentView.findViewById<TextInputEditText>(R.id.etVoucherId).text.toString().trim()
            // Checks run in order and only the first empty field gets an error; with sender and
            // voucher both blank, only the sender field is marked.
            when {
                mSenderMobileNo.isEmpty() -> {
                    contentView.findViewById<TextInputEditText>(R.id.etSenderMobileNumber).error = "Please enter mobile number"
                }
                mRecipientMobileNo.isEmpty() -> {
                    contentView.findViewById<TextInputEditText>(R.id.etRecipientMobileNumber).error = "Please enter mobile number"
                }
                mVoucherId.isEmpty() -> {
                    contentView.findViewById<TextInputEditText>(R.id.etVoucherId).error = "Please enter voucher id"
                }
                else -> {
                    val dialog = InfoShowDialog(mContext).apply {
                        paymentType = "OTC Cash Out"
                        secPhNo = mSenderMobileNo
                        recPhNo = mRecipientMobileNo
                        voucherId = mVoucherId
                    }
                    dialog.confirmButton {
                        dialog.dismiss()
                        // The OTP typed into the info dialog's OtpView becomes the fourth
                        // argument. The loading dialog shown next stays up until the observer
                        // dismisses it.
                        val mOtp = dialog.findViewById<OtpView>(R.id.etOtp).text.toString()
                        agentViewModel.callOTCCashOut(mSenderMobileNo, mRecipientMobileNo, mVoucherId, mOtp)
                        loadingDialog.show()
                    }
                    dialog.cancelButton {
                        dialog.dismiss()
                    }
                    dialog.show()
                }
            }
        }

        // The two request codes tell onActivityResult which field the picked number belongs in:
        // this one feeds the sender field.
        contentView.findViewById<ImageView>(R.id.ivContactPick1).setOnClickListener {
            phoneContactPick(AppConstant.REQUEST_CODE_PICK_CONTACTS)
        }
        // This code routes the picked number into the recipient field.
        contentView.findViewById<ImageView>(R.id.ivContactPick2).setOnClickListener {
            phoneContactPick(AppConstant.REQUEST_CODE_PICK_CONTACTS_TWO)
        }

        contentView.findViewById<Button>(R.id.btnCancel).setOnClickListener {
            dismiss()
        }
    }

    private fun observerViewModel() {
        // The fragment is the lifecycle owner. The !! throws at setup if otcCashOut() returns
        // null.
        agentViewModel.otcCashOut()!!.observe(this, Observer {
            otcCashOutResponse = it.data

            dialog = ConfirmDialog(mContext)
            // Dismissed on every emission before branching, so the spinner shown by the confirm
            // button never outlives a response.
            loadingDialog.dismiss()

            // A response with null data skips reporting entirely and only shows a fixed
            // server-error message.
            if (otcCashOutResponse != null) {
                when {
                    // Code "00" is reported as "success" and the server's message is shown with an
                    // Ok button that just closes it.
                    otcCashOutResponse!!.responseCode == "00" -> {
                        FirebaseUtil(mContext).OtcReport("success", firebaseType)
                        dialog.setText(
                            "Ok",
                            "Cancel",
                            otcCashOutResponse!!.responseMessage.toString(),
                            false
                        )
                        dialog.setPositiveButton {
                            dialog.dismiss()
                        }
                        dialog.show()
                    }
                    // Code "1212" shows "Already Login". The positive button runs alreadyLogin(),
                    // while the negative button opens LoginActivity instead.
                    otcCashOutResponse!!.responseCode == "1212" -> {
                        setOtpShowing(true)
                        FirebaseUtil(mContext).OtcReport("Already Login", firebaseType)
                        dialog.setText("Ok", "Cancel", "Already Login", false)
                        dialog.setPositiveButton {
                            dialog.dismiss()
                            alreadyLogin()
                        }
                        dialog.setNegativeButton {
                            dialog.dismiss()
                            startActivity(
                                LoginActivity.newIntent(
                                    mContext
                                )
                            )
                        }
                        dialog.show()
                    }
                    else -> {
                        // Any other code sends the server's message itself as the report status
                        // and also displays it.
                        FirebaseUtil(mContext).OtcReport(
                            otcCashOutResponse!!.responseMessage.toString(),
                            firebaseType
                        )
                        dialog.setText(
                            "Ok",
                            "Cancel",
                            otcCashOutResponse!!.responseMessage.toString(),
                            false
                        )
                        dialog.setPositiveButton {
                            dialog.dismiss()
                        }
                        dialog.show()
                    }
                }
            } else {
                dialog.setText("Ok", "Cancel", "Sever Error.Please Try Again Soon",false )
                dialog.setPositiveButton {
                    dialog.dismiss()
                }
                dialog.show()
            }
        })
    }

    /**
     * On grant, a picker limited to phone entries is started with the given request code. A
     * permanent denial leads to showSettingsDialog. A plain denial does nothing.
     */
    private fun phoneContactPick(requestCode: Int) {
        Dexter.withActivity(activity)
            .withPermissions(Manifest.permission.READ_CONTACTS)
            .withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                    if (report.areAllPermissionsGranted()) {
                        val intent = Intent(Intent.ACTION_PICK).apply {
                            type = ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE
                        }
                        startActivityForResult(intent, requestCode)
                    }
                    // This check is separate from the grant check, not an else branch.
                    if (report.isAnyPermissionPermanentlyDenied) {
                        showSettingsDialog()
                    }
                }

                override fun onPermissionRationaleShouldBeShown(
                    permissions: List<PermissionRequest>,
                    token: PermissionToken
                ) {
                    // No rationale is shown; the request simply continues to the system prompt.
                    token.continuePermissionRequest()
                }
            }).withErrorListener {
                // Any Dexter error surfaces only as this short toast; no picker is launched.
                Toast.makeText(
                    mContext,
                    "Error occurred! ",
                    Toast.LENGTH_SHORT
                ).show()
            }
            .onSameThread()
            .check()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // check whether the result is ok
        if (resultCode == Activity.RESULT_OK) {
            // Check for the contact pick request codes
            when (requestCode) {
                // Only RESULT_OK with one of the two pick codes is handled. data!! throws if the
                // result carries no intent.
                AppConstant.REQUEST_CODE_PICK_CONTACTS, AppConstant.REQUEST_CODE_PICK_CONTACTS_TWO -> retrieveContactNumber(data!!.data,requestCode)
            }
        }
    }

    /**
     * Queries only the NUMBER column of the picked URI and uses the first row, so a null URI
     * leaves both fields unchanged.
     */
    private fun retrieveContactNumber(uriContact: Uri?, requestCode: Int) {
        var contactNumber:String? = null
        if (uriContact != null) {
            // getting the picked phone number
            val cursorID: Cursor? = activity!!.contentResolver.query(
                uriContact,
                arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER),
                null, null, null
            )
            // If the cursor is null or empty, contactNumber stays null and the target field is set
            // with null, which clears it.
            if (cursorID != null && cursorID.moveToFirst()) {
                contactNumber = cursorID.getString(cursorID.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                cursorID.close()
            }
            // Only REQUEST_CODE_PICK_CONTACTS fills the sender field; the other code that reaches
            // here fills the recipient field.
            if (requestCode == AppConstant.REQUEST_CODE_PICK_CONTACTS) contentView.findViewById<TextInputEditText>(R.id.etSenderMobileNumber).setText(contactNumber)
            else contentView.findViewById<TextInputEditText>(R.id.etRecipientMobileNumber).setText(contactNumber)
        }
    }

}
