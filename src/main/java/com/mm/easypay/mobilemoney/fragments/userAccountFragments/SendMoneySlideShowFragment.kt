/*
 * Shows a bottom sheet where the user enters a receiver phone number and an amount, confirms with
 * a PIN in an OtpDialog, and sends a P2P transfer through MainViewModel. setupDialog inflates the
 * layout, then initView wires the buttons and creates the view model, and then observerViewModel
 * subscribes to its send-money and add-favourite results. Both observers report through one shared
 * ConfirmDialog, and a successful transfer offers a favourite button whose call feeds the second
 * observer. The contact icon asks for READ_CONTACTS, opens a phone picker and copies the chosen
 * number into the phone field in onActivityResult. The fields pin, amount and tranxNum carry
 * values from the click handlers to the later observer and dialog callbacks.
 */
package com.mm.easypay.mobilemoney.fragments.userAccountFragments

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.ContactsContract
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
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
import com.mm.easypay.mobilemoney.components.OtpDialog
import com.mm.easypay.mobilemoney.datas.XmlResponse
import com.mm.easypay.mobilemoney.fragments.BaseFragments.BaseBottomSheetFragment
import com.mm.easypay.mobilemoney.utils.AppConstant
import com.mm.easypay.mobilemoney.utils.FirebaseUtil
import com.mm.easypay.mobilemoney.viewmodels.MainViewModel
import com.mukesh.OtpView
import org.mmtextview.components.MMButton

class SendMoneySlideShowFragment : BaseBottomSheetFragment() {
    companion object {
        fun newInstance() = SendMoneySlideShowFragment()
    }

    private lateinit var contentView: View
    /**
     * Latest payload from the send-money LiveData; a null payload shows the generic server-error
     * dialog instead of a result.
     */
    private var sendMoneyResponse: XmlResponse? = null
    private var addFavResponse: XmlResponse? = null
    /**
     * Replaced by a new OtpDialog on every Continue press with both fields filled, even when the
     * amount then fails the range check and the dialog is never shown.
     */
    private lateinit var transactionDialog: OtpDialog
    /**
     * One ConfirmDialog created in observerViewModel and reused for every result message; each use
     * resets its text and button handlers.
     */
    private lateinit var dialog: ConfirmDialog
    private lateinit var viewModel: MainViewModel
    /**
     * Stays empty until a "00" send-money response stores its transactionId; it is then passed to
     * callAddFav.
     */
    private var tranxNum: String = ""
    /**
     * Passed unchanged to callAddFav together with requestCodeType; nothing in this class
     * reassigns either value.
     */
    private var transferTypeCode: String = "CUSTP2P"
    private var requestCodeType: String = "WP"
    private lateinit var mContext: Context
    /**
     * Set only in the PIN dialog's positive button, which must run before callSendMoney. The
     * favourite button appears only after that call succeeds, so pin is set by the time it is
     * read.
     */
    lateinit var pin: String
    lateinit var toCustomerPhNo: String
    lateinit var amount: String
    private lateinit var transferData: String
    /**
     * Third argument of every FirebaseReport call made by the send-money observer.
     */
    var firebaseType: String = "P2PTransfer"

    /**
     * Keeps the context for dialogs, toasts and FirebaseUtil; attachment happens before
     * setupDialog, so initView and observerViewModel can use mContext.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    /**
     * The content view must be set before initView looks up its children. initView must also run
     * before observerViewModel, because it creates viewModel; calling them the other way round
     * throws UninitializedPropertyAccessException.
     */
    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        contentView = View.inflate(context, R.layout.fragment_send_money_slide_show, null)
        dialog.setContentView(contentView)
        initView()
        observerViewModel()
        screenHeight(contentView)
    }

    private fun initView() {
        // Scoped to this fragment, so both observers and the callSendMoney and callAddFav calls
        // share one MainViewModel instance.
        viewModel = ViewModelProviders.of(this).get(MainViewModel::class.java)

        contentView.findViewById<MMButton>(R.id.btnCancel).setOnClickListener {
            dismiss()
        }
        contentView.findViewById<ImageView>(R.id.ivDownArrow).setOnClickListener {
            dismiss()
        }
        contentView.findViewById<ImageView>(R.id.ivContactPick).setOnClickListener {
            phoneContactPick()
        }
        // Checks run in order, and only the first failure sets an error: empty phone, empty
        // amount, then the range. For example, "500" parses to 500.0 and gets amount_1000,
        // "30000.5" gets amount_30000, and "25000" passes and opens the PIN dialog.
        contentView.findViewById<MMButton>(R.id.btnContinue).setOnClickListener {
            toCustomerPhNo = contentView.findViewById<AppCompatEditText>(R.id.etReceiverPhoneNumber).text.toString().trim()
            amount = contentView.findViewById<AppCompatEditText>(R.id.etAmount).text.toString().trim()
            if (toCustomerPhNo.isEmpty()) {
                contentView.findViewById<AppCompatEditText>(R.id.etReceiverPhoneNumber).error = getString(R.string.alert_enter_phNumber)
            } else if (amount.isEmpty()) {
                contentView.findViewById<AppCompatEditText>(R.id.etAmount).error = getString(R.string.alert_enter_amount)
            } else {
                transactionDialog = OtpDialog(mContext)
                // Accepted amounts are 1000 through 30000 inclusive; text that is no number counts
                // as 0.
                if ((amount.toDoubleOrNull() ?: 0.0) < 1000) {
                    contentView.findViewById<AppCompatEditText>(R.id.etAmount).error = getString(R.string.amount_1000)
                } else if ((amount.toDoubleOrNull() ?: 0.0) > 30000) {
                    contentView.findViewById<AppCompatEditText>(R.id.etAmount).error = getString(R.string.amount_30000)
                } else {
                    transferData = getString(R.string.transaction_datas, "P2P", toCustomerPhNo, amount)
                    transactionDialog.setPaymentType("P2P")
                    transactionDialog.setMobileNumber(toCustomerPhNo)
                    transactionDialog.setAmount(amount)
                    transactionDialog.setTransferData(true)
                    transactionDialog.setPaymentTypeLabel(getString(R.string.payment_type));
                    transactionDialog.setMobileNumberLabel(getString(R.string.mobile_number));
                    transactionDialog.setAmountLabel(getString(R.string.amount));
                    // Reads the PIN from the OtpView. Fewer than four characters, for example
                    // "123", shakes the field, shows a toast and keeps the dialog open. "1234"
                    // closes it and starts the transfer, whose result arrives in the sendMoney
                    // observer.
                    transactionDialog.setPositiveButton {
                        pin = transactionDialog.findViewById<OtpView>(R.id.etOtp).text.toString()
                        if (pin.length < 4) {
                            val animation: Animation =
                                    AnimationUtils.loadAnimation(mContext, R.anim.shake)
                            transactionDialog.findViewById<OtpView>(R.id.etOtp).startAnimation(animation)
                            Toast.makeText(
                                    mContext, "Enter valid pin number! ",
                                    Toast.LENGTH_LONG
                            ).show()
                        } else {
                            transactionDialog.dismiss()
                            viewModel.callSendMoney(
                                    amount,
                                    toCustomerPhNo, pin
                            )
                        }

                    }
                    transactionDialog.setNegativeButton {
                        transactionDialog.dismiss()

                    }
                    transactionDialog.show()
                }


            }

        }
    }

    /**
     * The picker is launched only when READ_CONTACTS is granted. Phone.CONTENT_TYPE limits the
     * choice to phone entries, and the chosen row's URI comes back to onActivityResult under
     * REQUEST_CODE_PICK_CONTACTS.
     */
    private fun phoneContactPick() {
        Dexter.withActivity(activity)
                .withPermissions(
                        Manifest.permission.READ_CONTACTS

                ).withListener(object : MultiplePermissionsListener {
                    override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
                        if (report!!.areAllPermissionsGranted()) {
                            val picker = Intent(Intent.ACTION_PICK)
                            picker.type = ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE
                            startActivityForResult(picker, AppConstant.REQUEST_CODE_PICK_CONTACTS)
                        }

                        // check for permanent denial of any permission
                        if (report.isAnyPermissionPermanentlyDenied) {
                            showSettingsDialog()
                        }
                    }

                    // Continues the request without showing any explanation, so the system
                    // permission prompt appears again.
                    override fun onPermissionRationaleShouldBeShown(
                            permissions: MutableList<PermissionRequest>?,
                            token: PermissionToken?
                    ) {
                        token!!.continuePermissionRequest()
                    }

                }).withErrorListener(object : PermissionRequestErrorListener {
                    // A Dexter error only shows a short toast; no picker is opened.
                    override fun onError(error: DexterError?) {
                        Toast.makeText(mContext, "Error occurred! ", Toast.LENGTH_SHORT).show()
                    }

                })
                .onSameThread()
                .check()
    }

    /**
     * Both observers use this fragment as lifecycle owner, so they receive results only while it
     * is active. They also depend on transactionDialog having been created by a Continue press
     * before the results arrive.
     */
    private fun observerViewModel() {
        dialog = ConfirmDialog(mContext)
        viewModel.sendMoney()!!.observe(this, Observer {
            sendMoneyResponse = it.data
            if (sendMoneyResponse != null) {
                // "00" reports "success", stores the transaction id and shows the message with the
                // favourite button. "1212" reports "Already Login" and offers alreadyLogin on Ok
                // or the login screen on Cancel. Any other code reports the server's message and
                // shows it without the favourite button.
                if (sendMoneyResponse!!.responseCode == "00") {
                    FirebaseUtil(mContext).apply {
                        FirebaseReport(
                                amount,
                                "success",
                                firebaseType
                        )
                    }
                    tranxNum = sendMoneyResponse!!.transactionId.toString()
                    showResponseDialog(true, sendMoneyResponse!!.responseMessage.toString())
                } else if (sendMoneyResponse!!.responseCode == "1212") {
                    FirebaseUtil(mContext).apply {
                        FirebaseReport(
                                amount,
                                "Already Login",
                                firebaseType
                        )
                    }
                    isOtpShowing = true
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
                    FirebaseUtil(mContext).apply {
                        FirebaseReport(
                                amount,
                                sendMoneyResponse!!.responseMessage.toString(),
                                firebaseType
                        )
                    }
                    showResponseDialog(false, sendMoneyResponse!!.responseMessage.toString())

                }
            } else {
                // No payload: closes the PIN dialog and shows a fixed error message; only the Ok
                // handler is replaced here.
                transactionDialog.dismiss()
                dialog.setText("Ok", "Cancel", "Sever Error.Please Try Again Soon", false)
                dialog.setPositiveButton {
                    dialog.dismiss()
                }
                dialog.show()
            }

        })
        // Fires after the favourite button in showResponseDialog calls callAddFav.
        viewModel.addFavResponse!!.observe(this, Observer {
            addFavResponse = it.data
            if (addFavResponse != null) {
                // Add-favourite outcomes except "1212" show the same dialog without the favourite
                // button: transactionId on success, the server's message on failure.
                if (addFavResponse!!.responseCode == "00") {

                    showResponseDialog(
                            false,
                            addFavResponse!!.transactionId.toString()
                    )
                } else if (addFavResponse!!.responseCode == "1212") {
                    // Handled like the send-money "1212" case, but nothing is reported to
                    // FirebaseUtil here.
                    transactionDialog.dismiss()
                    isOtpShowing = true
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

                } else if (addFavResponse!!.responseCode == "101") {
                    showResponseDialog(
                            false,
                            addFavResponse!!.responseMessage.toString()
                    )
                } else {
                    showResponseDialog(
                            false,
                            addFavResponse!!.responseMessage.toString()
                    )
                }
            } else {
                transactionDialog.dismiss()
                dialog.setText(
                        "Ok",
                        "Cancel",
                        "Sever Error.Please Try Again Soon", false
                )
                dialog.setPositiveButton {
                    dialog.dismiss()
                }
                dialog.show()
            }

        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or any other request code leaves the phone field unchanged.
        if (requestCode == AppConstant.REQUEST_CODE_PICK_CONTACTS && resultCode == Activity.RESULT_OK) {
            val contactUri = data!!.data
            retrieveContactNumber(contactUri)
        }
    }

    /**
     * Reads only the NUMBER column from the first row of the picked URI. If the cursor is null or
     * empty, contactNumber stays null and setText(null) clears the phone field. The cursor is
     * closed on both paths.
     */
    private fun retrieveContactNumber(uriContact: Uri?) {
        var contactNumber: String? = null
        val projection = arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER)
        if (uriContact != null) {
            activity!!.contentResolver.query(uriContact, projection, null, null, null)
                    .run {
                        if (this != null && moveToFirst()) {
                            val numIndex =
                                    getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
                            contactNumber = getString(numIndex)
                        }
                        this?.close()
                    }

            contentView.findViewById<AppCompatEditText>(R.id.etReceiverPhoneNumber).setText(contactNumber)
        }
    }

    /**
     * Closes the PIN dialog, then reuses the confirm dialog, where isHasFav decides whether the
     * favourite button is visible. Ok closes both the confirm dialog and this bottom sheet. The
     * favourite button sends pin, transferTypeCode, tranxNum and requestCodeType to callAddFav,
     * and its result comes back through the addFavResponse observer.
     */
    fun showResponseDialog(isHasFav: Boolean, text: String) {
        transactionDialog.dismiss()
        dialog.setText("Ok", "Cancel", text, false)
        if (isHasFav) {
            dialog.isHasFavourite(true)

        } else {
            dialog.isHasFavourite(false)
        }
        dialog.setPositiveButton {
            dialog.dismiss()
            dismiss()
        }
        dialog.setFavButton {
            viewModel.callAddFav(pin, transferTypeCode, tranxNum, requestCodeType)

        }
        dialog.show()
    }

    /**
     * Closes only the confirm dialog when the fragment pauses; an open PIN dialog is not touched
     * here.
     */
    override fun onPause() {
        super.onPause()
        if (dialog.isShowing) {
            dialog.dismiss()
        }
    }


}
