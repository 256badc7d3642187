/*
 * Runs a bottom-sheet mobile top-up. It reads the stored login data and phone number, then fills a
 * five-column amount grid either from a pipe-separated string in the login data or from an amount
 * lookup through MainViewModel. The user picks an operator, a self or other target and an amount,
 * and sending opens an OTP dialog whose confirm button calls the top-up. Three LiveData observers
 * handle the lookup, top-up and add-favourite results, each showing a ConfirmDialog. The radio
 * listeners, the text watcher and the button handlers share mutable fields such as FN, toNumber,
 * isSelf, isTelenor and topUpAmount, and initView needs onAttach to have run first.
 */
package com.mm.easypay.mobilemoney.fragments.commonFragments

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.ContactsContract
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast

import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.mm.easypay.mobilemoney.AmountClickDelegate
import com.mm.easypay.mobilemoney.R
import com.mm.easypay.mobilemoney.activities.LoginActivity
import com.mm.easypay.mobilemoney.adapters.AmountAdapter
import com.mm.easypay.mobilemoney.components.ConfirmDialog
import com.mm.easypay.mobilemoney.components.CustomDialog
import com.mm.easypay.mobilemoney.components.MMTextInputLayout
import com.mm.easypay.mobilemoney.components.OtpDialog
import com.mm.easypay.mobilemoney.datas.AmountVO
import com.mm.easypay.mobilemoney.datas.LoginResponse
import com.mm.easypay.mobilemoney.exception.ErrorHandler
import com.mm.easypay.mobilemoney.fragments.BaseFragments.BaseBottomSheetFragment
import com.mm.easypay.mobilemoney.utils.AppConstant
import com.mm.easypay.mobilemoney.utils.EasyPayPreferenceManager
import com.mm.easypay.mobilemoney.utils.FirebaseUtil
import com.mm.easypay.mobilemoney.viewmodels.MainViewModel

import com.mukesh.OtpView

import org.mmtextview.components.MMButton
import org.mmtextview.components.MMProgressDialog
import org.mmtextview.components.MMRadioButton
import org.mmtextview.components.MMTextView

class TouUpSlideShowFragment : BaseBottomSheetFragment(), AmountClickDelegate {


    /**
     * Function code sent with the amount lookup. The operator radios set TUAMT for MPT and Telenor
     * and MTLTUAMT for Mytel, and initView sets MTLTUAMT when the login data carries no amounts.
     */
    private var FN = "TUAMT"
    /**
     * Read from preferences in initView and passed to the amount lookup and the add-favourite
     * call.
     */
    private var PIN = ""
    lateinit var paymentType: String
    lateinit var toNumber: String
    lateinit var fromNumber: String
    private lateinit var viewModel: MainViewModel
    lateinit var transferData: String
    lateinit var contentView: View
    lateinit var transactionDialog: OtpDialog
    /**
     * True means the top-up goes to fromNumber; the send button reads the typed number only when
     * this is false.
     */
    var isSelf = false
    /**
     * Chosen in the OTP confirm handler just before the top-up call; addToFav later sends whatever
     * value the last top-up used.
     */
    var transferTypeCode = "CUSTTU"
    /**
     * Empty means no amount is chosen, which blocks sending. clickAmount sets it, and switching to
     * an 'other' non-Telenor target clears it.
     */
    var topUpAmount = ""
    private var isMPT = true
    var phoneType = "MPT"
    /**
     * Transaction id from the last successful top-up, or empty if the response had none; addToFav
     * sends it.
     */
    var tranxNum = ""
    private var requestCodeType = "WP"
    /**
     * Label for the FirebaseUtil report. It starts as TopUp, and once the OTP handler sets
     * CustomerTopUP or AgentTopUP it keeps that value for later top-ups in the same sheet.
     */
    var firebaseType = "TopUp"
    /**
     * Gates the lookup in the text watcher. It is set while the typed number's length is outside
     * 5..9 and cleared by every amount response.
     */
    var isFirstAlert = false
    /**
     * With Telenor chosen, an 'other' target uses the stored denomination list, and typing a
     * number triggers no lookup.
     */
    private var isTelenor = false
    lateinit var loadingDialog: MMProgressDialog
    lateinit var dialog: ConfirmDialog
    lateinit var userType: String
    private lateinit var mContext: Context
    /**
     * Pipe-separated amounts for the user's own number, taken from the login data; empty means the
     * amounts must be fetched.
     */
    private var selfAmount = ""
    private var amountForTelenor = ""

    private lateinit var epSharedPreferences: EasyPayPreferenceManager
    private lateinit var tvAmount: MMTextView
    private lateinit var amountAdapter: AmountAdapter
    /**
     * Backing list for the grid adapter. selectTopUpAmount replaces its contents and clickAmount
     * flags the selected entry.
     */
    private lateinit var amountList: ArrayList<AmountVO>


    /**
     * Runs before setupDialog, so the preferences and mContext are ready when initView reads them.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        epSharedPreferences = EasyPayPreferenceManager(context)
        mContext = context
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        // Adjust-resize lets the keyboard shrink the sheet instead of covering the phone number
        // field.
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        val contentView = View.inflate(context, R.layout.fragment_slide_show, null)
        // Stored before initView because every view lookup in initView goes through contentView.
        this.contentView = contentView
        dialog.setContentView(contentView)
        initView()
        screenHeight(contentView)

    }

    private fun initView() {
        val loading = CustomDialog()
        loadingDialog = loading.processingDialog(mContext)

        // The view model is scoped to this fragment, so the observers registered in
        // observeResponse see only this sheet's calls.
        viewModel = ViewModelProviders.of(this).get(MainViewModel::class.java)
        amountAdapter = AmountAdapter(contentView.context, this)
        val gridLayoutManager = GridLayoutManager(mContext, 5)
        val rcAmount: RecyclerView = contentView.findViewById(R.id.rcAmount)
        rcAmount.layoutManager = gridLayoutManager
        rcAmount.adapter = amountAdapter
        tvAmount = contentView.findViewById(R.id.tvAmount)
        amountList = ArrayList()

        val getInfo = epSharedPreferences.fromPreference("loginData", "")
        val gson = Gson()
        val loginRes = gson.fromJson(getInfo, LoginResponse::class.java)

        // A null value becomes empty, which selects the lookup branch below.
        selfAmount = loginRes.possibleAmountForSelF ?: ""
        // The sheet opens as a self top-up: the target is the user's own number and the number
        // field is hidden.
        isSelf = true
        fromNumber = epSharedPreferences.fromPreference("phNumber", "")
        toNumber = fromNumber
        PIN = epSharedPreferences.fromPreference("pin", "")
        amountForTelenor = epSharedPreferences.fromPreference("TELENOR_DENOMINATION", "")
        paymentType = "MPT & MEC Tel"
        userType = loginRes.subtype.toString()

        val llPhoneNumber: LinearLayout = contentView.findViewById(R.id.llPhoneNumber)
        llPhoneNumber.visibility = View.GONE


        // Example: selfAmount "1000|3000|5000" fills three grid cells without a network call.
        // Empty triggers a lookup with MTLTUAMT, and FN keeps that value until an operator radio
        // is changed.
        if (selfAmount == "") {
            FN = "MTLTUAMT"
            getAmount(toNumber, PIN, fromNumber, FN)
        } else {
            val amount = selfAmount.split("|")
            selectTopUpAmount(amount)
        }


        observeResponse()

        val ivDownArrow: ImageView = contentView.findViewById(R.id.ivDownArrow)
        ivDownArrow.setOnClickListener {
            dismiss()
        }

        val rdgPhoneType: RadioGroup = contentView.findViewById(R.id.rdgPhoneType)
        // Each operator choice resets FN, isMPT, phoneType and isTelenor. It then checks Self, and
        // that fires the self/other listener only if Self was not already checked.
        rdgPhoneType.setOnCheckedChangeListener { group, checkedId ->
            val rb = contentView.findViewById(checkedId) as RadioButton

            if (rb.id == R.id.rdoMPT) {
                FN = "TUAMT"
                isMPT = true
                phoneType = "MPT"
                isTelenor = false

            } else if (rb.id == R.id.rdoMyTel) {
                FN = "MTLTUAMT"
                isMPT = false
                phoneType = "Mytel"
                isTelenor = false

            } else {
                FN = "TUAMT"
                isMPT = false
                phoneType = "Telenor"
                isTelenor = true

            }

            val rdoSelf: MMRadioButton = contentView.findViewById(R.id.rdoSelf)
            rdoSelf.isChecked = true

            // The button label becomes paymentType, which is shown in the OTP dialog and formatted
            // into transferData.
            paymentType = rb.text.toString()
        }

        val rdgSelf: RadioGroup = contentView.findViewById(R.id.rdgSelf)
        rdgSelf.setOnCheckedChangeListener { group, checkedId ->
            val rb = contentView.findViewById(checkedId) as RadioButton

            if (rb.id == R.id.rdoSelf) {
                // toNumber is restored to the own number, because choosing 'other' may have left a
                // typed number in it.
                toNumber = fromNumber
                // The own number's amounts are looked up with MTLTUAMT; FN keeps the operator's
                // code for an 'other' target.
                if (selfAmount == "") {
                    getAmount(toNumber, PIN, fromNumber, "MTLTUAMT")
                } else {
                    val amount = selfAmount.split("|")
                    selectTopUpAmount(amount)
                }

                isSelf = true
                llPhoneNumber.visibility = View.GONE
            } else {
                isSelf = false
                llPhoneNumber.visibility = View.VISIBLE
                // For non-Telenor "other" targets the grid, the chosen and the shown amount are
                // cleared until a typed number triggers a lookup.
                if (!isTelenor) {
                    selectTopUpAmount(listOf())
                    topUpAmount = ""
                    val tvAmount: MMTextView = contentView.findViewById(R.id.tvAmount)
                    tvAmount.setText("")
                } else {
                    // The choice depends on selfAmount: when it is empty, the own number is looked
                    // up with MTLTUAMT and FN is set to that code. Otherwise amountForTelenor is
                    // split on '|' and shown.
                    if (selfAmount == "") {
                        FN = "MTLTUAMT"
                        getAmount(toNumber, PIN, fromNumber, FN)
                    } else {
                        val amount = amountForTelenor.split("|")
                        selectTopUpAmount(amount)
                    }

                }
            }
        }



        val etPhoneNumber: AppCompatEditText =
            contentView.findViewById(R.id.etPhoneNumber)
        val textWatcher: TextWatcher = object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Re-arm the lookup while the number is too short or too long;
                // the amount response clears the flag again.
                if (s.length < 5 || s.length > 9) {
                    isFirstAlert = true
                }

                // Example: typing "09" sets the flag, and at "09123" the flag is still set, so a
                // lookup for 09123 starts with the loading dialog shown. Further keystrokes keep
                // firing lookups until a response clears the flag, after which lengths 5 to 9 fire
                // nothing and a tenth digit re-arms it.
                if (s.length > 4) {
                    if (isFirstAlert && !isTelenor) {
                        toNumber = s.toString()

                        getAmount(toNumber, PIN, fromNumber, FN)

                        loadingDialog.show()
                    }
                }
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun afterTextChanged(s: Editable) {}
        }

        etPhoneNumber.addTextChangedListener(textWatcher)


        val btnCancel: MMButton = contentView.findViewById(R.id.btnCancel)

        btnCancel.setOnClickListener {
            dismiss()
        }

        val btnSendMoney: MMButton = contentView.findViewById(R.id.btnSendMoney)


        // The send flow checks the target and then the amount; only when both pass does it build
        // and show the OTP dialog.
        btnSendMoney.setOnClickListener {

            // A missing phone number sets the field error and stops the flow.
            if (!isSelf) {
                val tilPhNumber: MMTextInputLayout = contentView.findViewById(R.id.tilPhNumber)
                if (etPhoneNumber.text.toString() == "") {
                   tilPhNumber.error = "Please Enter Phone Number!"
                   return@setOnClickListener
                } else {
                    // The field is read again here because toNumber changes in the watcher only
                    // when a lookup fires, and never for Telenor.
                    toNumber = etPhoneNumber.text.toString()
                    tilPhNumber.error = null
                }
            }
            // A missing amount only marks tvAmount with an error; no dialog opens.
            if (topUpAmount == "") {
                tvAmount.error = "Please Select Amount"
            } else {
                tvAmount.error = null
                transactionDialog = OtpDialog(mContext)
                // transferData is formatted from the same three values that the OTP dialog
                // displays.
                transferData = getString(
                    R.string.transaction_datas, paymentType, toNumber, topUpAmount
                )

                transactionDialog.setPaymentType(paymentType)
                transactionDialog.setMobileNumber(toNumber)
                transactionDialog.setAmount(topUpAmount)
                transactionDialog.setTransferData(true)
                transactionDialog.setPaymentTypeLabel(getString(R.string.payment_type))
                transactionDialog.setMobileNumberLabel(getString(R.string.mobile_number))
                transactionDialog.setAmountLabel(getString(R.string.amount))
                transactionDialog.setPositiveButton {
                    val otpView: OtpView =
                        transactionDialog.findViewById(R.id.etOtp)
                    val otp = otpView.text.toString()
                    // Customers (user type C) get CUSTTU only for a self top-up with MPT chosen,
                    // and CUSTTUOTH otherwise, so a self Mytel top-up sends CUSTTUOTH with
                    // firebaseType unchanged. Any other user type sends AGTTUOTH.
                    if (userType == "C") {
                        if (isSelf) {
                            if (phoneType == "MPT") {
                                transferTypeCode = "CUSTTU"
                            } else if (phoneType == "Mytel") {
                                transferTypeCode = "CUSTTUOTH"
                            } else {
                                transferTypeCode = "CUSTTUOTH"
                            }
                        } else {
                            transferTypeCode = "CUSTTUOTH"
                            firebaseType = "CustomerTopUP"
                        }
                    } else {
                        transferTypeCode = "AGTTUOTH"
                        firebaseType = "AgentTopUP"
                    }

                    // The OTP typed in the dialog is sent with the top-up. The loading dialog
                    // shown next is hidden by the topUpResponse observer.
                    viewModel.callTopUP(
                        toNumber,
                        otp,
                        fromNumber,
                        transferTypeCode,
                        topUpAmount
                    )
                    transactionDialog.dismiss()
                    loadingDialog.show()
                }

                transactionDialog.setNegativeButton {

                    transactionDialog.dismiss()
                }
                transactionDialog.show()
            }
        }

        val ivContactPick: ImageView = contentView.findViewById(R.id.ivContactPick)
        ivContactPick.setOnClickListener {
            phoneContactPick()
        }
    }

    private fun phoneContactPick() {

        // Dexter asks for READ_CONTACTS. If it is granted, a phone-number picker starts and its
        // result comes back in onActivityResult. If it is permanently denied, the settings dialog
        // is shown. The rationale callback continues the request without explaining it, and
        // request errors show a toast.
        Dexter.withActivity(activity)
            .withPermissions(android.Manifest.permission.READ_CONTACTS)
            .withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                    if (report.areAllPermissionsGranted()) {
                        val pickContacts = Intent(Intent.ACTION_PICK)
                        pickContacts.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE)
                        startActivityForResult(pickContacts, AppConstant.REQUEST_CODE_PICK_CONTACTS)
                    }

                    if (report.isAnyPermissionPermanentlyDenied) {
                        showSettingsDialog()
                    }
                }

                override fun onPermissionRationaleShouldBeShown(
                    permissions: List<PermissionRequest>, token: PermissionToken
                ) {
                    token.continuePermissionRequest()
                }
            }).withErrorListener {
                Toast.makeText(mContext, "Error occurred! ", Toast.LENGTH_SHORT).show()
            }.onSameThread().check()
    }

    private fun observeResponse() {
        // Every lookup response clears isFirstAlert, whether it succeeds or fails. On code 00 the
        // response message is the amount list, so "500|1000" gives two cells. On 1212 the grid is
        // emptied and the user chooses between alreadyLogin, with loading shown, and the login
        // screen. Other codes show their message over an empty grid.
        viewModel.amountResponse!!.observe(this, Observer {
            isFirstAlert = false
            it.data?.let {
                dialog = ConfirmDialog(mContext)
                if (it.responseCode == "00") {
                    if (loadingDialog.isShowing) loadingDialog.dismiss()

                    val amount = it.responseMessage!!.split("|")
                    selectTopUpAmount(amount)

                } else if (it.responseCode == "1212") {
                    if (loadingDialog.isShowing) loadingDialog.dismiss()

                    selectTopUpAmount(listOf())
                    dialog.setText("Ok", "Cancel", "Already login", true)
                    dialog.setPositiveButton {
                        dialog.dismiss()
                        dialog.cancel()
                        alreadyLogin()
                        loadingDialog.show()
                    }
                    dialog.setNegativeButton {
                        dialog.dismiss()
                        startActivity(LoginActivity.newIntent(mContext))

                    }

                    if (!dialog.isShowing) {
                        dialog.show()
                    }

                } else {
                    if (loadingDialog.isShowing) loadingDialog.dismiss()

                    selectTopUpAmount(listOf())
                    dialog.setText("OK", "no", it.responseMessage!!, false)
                    dialog.setPositiveButton {
                        dialog.dismiss()
                    }
                    if (!dialog.isShowing) {
                        dialog.show()
                    }
                }
            } ?: kotlin.run {
                // A response without data carries an error, which ErrorHandler turns into the
                // dialog text.
                if (loadingDialog.isShowing) loadingDialog.dismiss()

                val error = it.error?.let { throwable -> ErrorHandler(mContext).getErrorMessage(throwable) }
                dialog = ConfirmDialog(mContext)
                dialog.setText("OK", "no", error.toString(), false)
                dialog.setPositiveButton {
                    dialog.dismiss()
                }
                if (!dialog.isShowing) {
                    dialog.show()
                }
            }
        })



        viewModel.topUpResponse!!.observe(this, Observer {

            it.data?.let {
                // A new ConfirmDialog is stored in the shared dialog field, and the add-favourite
                // observer later reuses that instance.
                dialog = ConfirmDialog(mContext)

                if (it.responseCode == "00") {
                    if (loadingDialog.isShowing) loadingDialog.dismiss()

                    // Every outcome is reported to FirebaseUtil with the amount, a status text and
                    // firebaseType.
                    FirebaseUtil(mContext).FirebaseReport(
                        topUpAmount,
                        "success",
                        firebaseType
                    )

                    tranxNum = it.transactionId ?: ""

                    dialog.setText("OK", "no", it.responseMessage!!, false)
                    // Only customers get the favourite button, and it stores this top-up through
                    // addToFav using tranxNum and transferTypeCode.
                    if (userType == "C") {
                        dialog.isHasFavourite(true)
                    }
                    dialog.setPositiveButton {
                        dialog.dismiss()
                    }
                    dialog.setFavButton {
                        addToFav()
                    }

                    if (!dialog.isShowing) {
                        dialog.show()
                    }
                } else if (it.responseCode == "1212") {
                    if (loadingDialog.isShowing) loadingDialog.dismiss()

                    FirebaseUtil(mContext).FirebaseReport(
                        topUpAmount,
                        "Already Login",
                        firebaseType
                    )

                    dialog.setText("Ok", "Cancel", "Already login", true)
                    dialog.setPositiveButton {
                        dialog.dismiss()
                        alreadyLogin()
                    }
                    dialog.setNegativeButton {
                        dialog.dismiss()
                        startActivity(LoginActivity.newIntent(mContext))

                    }

                    if (!dialog.isShowing) {
                        dialog.show()
                    }

                } else {
                    if (loadingDialog.isShowing) loadingDialog.dismiss()

                    FirebaseUtil(mContext).FirebaseReport(
                        topUpAmount,
                        it.responseMessage!!,
                        firebaseType
                    )
                    dialog.setText("OK", "no", it.responseMessage!!, false)
                    dialog.setPositiveButton {
                        dialog.dismiss()
                    }
                    if (!dialog.isShowing) {
                        dialog.show()
                    }
                }
            } ?: kotlin.run {
                if (loadingDialog.isShowing) loadingDialog.dismiss()

                val error = it.error?.let { throwable -> ErrorHandler(mContext).getErrorMessage(throwable) }
                dialog = ConfirmDialog(mContext)
                dialog.setText("OK", "no", error.toString(), false)
                dialog.setPositiveButton {
                    dialog.dismiss()
                }
                if (!dialog.isShowing) {
                    dialog.show()
                }
            }
        })


        // Reuses the dialog left by the top-up observer rather than creating one, so it relies on
        // a top-up response having arrived first; the favourite button only exists after one has.
        viewModel.addFavResponse!!.observe(this, Observer {
            it.data?.let {
                if (loadingDialog.isShowing) loadingDialog.dismiss()

                if (it.responseCode == "00") {
                    dialog.setText("OK", "no", it.responseMessage!!, false)
                    dialog.setPositiveButton {
                        dialog.dismiss()
                    }

                    if (!dialog.isShowing) {
                        dialog.show()
                    }
                } else if (it.responseCode == "1212") {
                    // On 1212 the OTP dialog is closed and setOtpShowing(true) is called before
                    // the already-login choice is offered.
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
                } else if (it.responseCode == "101") {
                    dialog.setText("OK", "no", it.responseMessage!!, false)
                    dialog.setPositiveButton {
                        dialog.dismiss()
                    }
                    if (!dialog.isShowing) {
                        dialog.show()
                    }
                } else {
                    dialog.setText("OK", "no", it.responseMessage!!, false)
                    dialog.setPositiveButton {
                        dialog.dismiss()
                    }
                    if (!dialog.isShowing) {
                        dialog.show()
                    }
                }
            } ?: kotlin.run {
                // With no data, a fixed server-error message is shown instead of the error's text.
                transactionDialog.dismiss()
                dialog.setText("Ok", "Cancel", "Sever Error.Please Try Again Soon", false)
                dialog.setPositiveButton {
                    dialog.dismiss()
                }
                dialog.show()
            }
        })
    }

    /**
     * Sends the PIN, the transfer type code and the transaction id from the last top-up, plus the
     * fixed request code WP.
     */
    fun addToFav() {
        viewModel.callAddFav(PIN, transferTypeCode, tranxNum, requestCodeType)
    }

    /**
     * The parameters shadow the fields of the same names, so a caller can use a code other than
     * FN, as the Self branch does with MTLTUAMT, without changing FN.
     */
    private fun getAmount(toNumber: String, PIN: String, fromNumber: String, FN: String) {
        viewModel.getAmount(toNumber, PIN, fromNumber, FN)
    }

    companion object {
        /**
         * Takes no arguments; all state comes from preferences in initView.
         */
        fun newInstance(): TouUpSlideShowFragment {
            return TouUpSlideShowFragment()
        }
    }

    /**
     * Rebuilds the grid from plain strings, and each new AmountVO starts unselected; an empty list
     * empties the grid. topUpAmount and tvAmount are left as they were, so callers clear them
     * where needed.
     */
    fun selectTopUpAmount(topUpBalance: List<String>) {
        amountList.clear()
        for (i in topUpBalance) {
            val amount = AmountVO()
            amount.amount = i
            amountList.add(amount)
        }
        amountAdapter.setNewDataList(amountList)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for the contact-picker request code is handled, and such a
        // result is expected to carry data.
        if (requestCode == AppConstant.REQUEST_CODE_PICK_CONTACTS && resultCode == Activity.RESULT_OK) {
            val contactUri = data!!.data
            retrieveContactNumber(contactUri)
        }
    }

    /**
     * The picked contact is queried for its number column and the first row is read. With no rows
     * the number stays null, and setText(null) empties the field. Setting the text fires the text
     * watcher, so a picked number of five or more characters can trigger a lookup.
     */
    private fun retrieveContactNumber(uriContact: Uri?) {

        var contactNumber: String? = null
        val projection = arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER)
        if (uriContact != null) {

            val cursorPhone = activity!!.contentResolver.query(
                uriContact, projection, null, null, null
            )

            if (cursorPhone != null) {
                if (cursorPhone.moveToFirst()) {
                    val columnIndex = cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
                    contactNumber = cursorPhone.getString(columnIndex)
                }
                cursorPhone.close()
            }
            val etPhoneNumber: AppCompatEditText = contentView.findViewById(R.id.etPhoneNumber)
            etPhoneNumber.setText(contactNumber)

        }
    }


    /**
     * Selection is matched by amount text, so picking "1000" flags every entry equal to "1000" and
     * clears the rest; the whole list is then handed back to the adapter to redraw.
     */
    override fun clickAmount(amount: AmountVO) {
        topUpAmount = amount.amount
        tvAmount.text = amount.amount

        for (i in amountList) {
            i.isSelected = amount.amount == i.amount
        }

        amountAdapter.setNewDataList(amountList)

    }
}
