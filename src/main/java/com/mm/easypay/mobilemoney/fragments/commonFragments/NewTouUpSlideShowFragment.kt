/*
 * Shows a bottom sheet where the user enters or picks a phone number, sees that number's operator
 * and its top-up amounts, chooses one amount and confirms with a PIN typed in an OTP dialog. Login
 * data, the user's own number, the PIN and the per-operator amount lists are read from preferences
 * when the sheet's dialog is built. MainViewModel LiveData streams push operator lookups and
 * server responses back into the view. Typing in the number field starts an operator lookup whose
 * observer swaps the amount grid, tapping an amount records it in topUpAmount, and the send button
 * validates the inputs, asks for the PIN and, when the two-minute repeat check passes, sends the
 * top-up through one of two view model calls while a loading dialog shows. onAttach must run
 * before setupDialog, because initView relies on the preference manager and context it stores.
 */
package com.mm.easypay.mobilemoney.fragments.commonFragments

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.ContactsContract
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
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
import com.mm.easypay.mobilemoney.activities.UserWebViewActivity
import com.mm.easypay.mobilemoney.adapters.AmountAdapter
import com.mm.easypay.mobilemoney.components.ConfirmDialog
import com.mm.easypay.mobilemoney.components.CustomDialog
import com.mm.easypay.mobilemoney.components.MMTextInputLayout
import com.mm.easypay.mobilemoney.components.OtpDialog
import com.mm.easypay.mobilemoney.datas.AmountVO
import com.mm.easypay.mobilemoney.datas.LoginResponse
import com.mm.easypay.mobilemoney.datas.OperatorVO
import com.mm.easypay.mobilemoney.datas.criterias.EpMpTopUpCriteria
import com.mm.easypay.mobilemoney.fragments.BaseFragments.BaseBottomSheetFragment
import com.mm.easypay.mobilemoney.utils.AppConstant
import com.mm.easypay.mobilemoney.utils.EasyPayPreferenceManager
import com.mm.easypay.mobilemoney.viewmodels.MainViewModel

import org.mmtextview.components.MMButton
import org.mmtextview.components.MMProgressDialog
import org.mmtextview.components.MMTextView
import android.graphics.Color
import android.view.animation.AnimationUtils
import com.mm.easypay.mobilemoney.activities.LoginActivity
import com.mm.easypay.mobilemoney.datas.XmlResponse
import com.mm.easypay.mobilemoney.exception.ErrorHandler
import com.mm.easypay.mobilemoney.networks.ApiResponse
import com.mukesh.OtpView

/**
 * Bottom sheet that is also the AmountAdapter's click delegate, so taps in the amount grid come
 * back through clickAmount.
 */
class NewTouUpSlideShowFragment : BaseBottomSheetFragment(), AmountClickDelegate {

    companion object {
        /**
         * Takes no arguments; all starting state is read from preferences in initView rather than
         * from a bundle.
         */
        fun newInstance(): NewTouUpSlideShowFragment {
            return NewTouUpSlideShowFragment()
        }
    }

    /**
     * Backing list for the amount grid. selectTopUpAmount refills it in place and clickAmount
     * flips isSelected on its items, so both work on this same instance before handing it to the
     * adapter.
     */
    private lateinit var amountList: ArrayList<AmountVO>
    /**
     * Cash-back rate in percent for the current operator, set by the shared-amount observer; 0.0
     * means no cash-back sum is shown when an amount is tapped.
     */
    private var cashBackPercent: Double = 0.0
    lateinit var fromNumber: String
    /**
     * Number being topped up. It starts equal to fromNumber, follows the phone field once the
     * field has more than three characters, and is read again from the field when the send button
     * passes validation.
     */
    lateinit var toNumber: String
    lateinit var paymentType: String
    private lateinit var amountAdapter: AmountAdapter
    lateinit var dialog: ConfirmDialog

    /**
     * Function code for the amount request; initView switches it to "MTLTUAMT" when no self
     * amounts are stored.
     */
    private var FN = "TUAMT"
    /**
     * PIN loaded from preferences and sent with the favourites call; top-ups use the PIN typed
     * into the OTP dialog instead.
     */
    private var PIN = ""
    var transferTypeCode = "CUSTTU"
    /**
     * Selected amount as text. An empty string means nothing is selected and makes the send button
     * show "Please Select Amount". It is cleared whenever the operator or number changes.
     */
    var topUpAmount = ""
    private var isMPT = true
    private lateinit var loginData: LoginResponse
    lateinit var epSharedPreferences: EasyPayPreferenceManager
    var phoneType = "MPT"
    var tranxNum = ""
    lateinit var transferData: String
    private var requestCodeType = "WP"
    var firebaseType: String = "TopUp"
    /**
     * Pipe-separated amounts from the login data; when present they fill the grid at start without
     * a server request.
     */
    private var selfAmount = ""
    var isSelf: Boolean = true

    lateinit var userType: String
    lateinit var viewModel: MainViewModel
    lateinit var contentView: View
    lateinit var tvAmount: MMTextView

    lateinit var transactionDialog: OtpDialog
    /**
     * Pipe-separated denomination lists, one per operator, filled in initView from preferences
     * with a five-amount default; the shared-amount observer splits the one matching the detected
     * operator.
     */
    private var amountForTelenor: String = ""
    private var amountForOoredoo: String = ""
    private var amountForMytel: String = ""
    private var amountForMpt: String = ""
    private var amountForMec: String = ""
    /**
     * Set true while the typed number is shorter than 5 or longer than 9 characters, and reset to
     * false by AmountResponseObserver on every amount response.
     */
    var isFirstAlert: Boolean = false

    lateinit var mContext: Context
    lateinit var loadingDialog: MMProgressDialog

    /**
     * Runs before setupDialog, so the preference manager and context are ready when initView reads
     * them.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        epSharedPreferences = EasyPayPreferenceManager(context)
        mContext = context
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        // With this mode the window is resized to make room for the soft keyboard instead of being
        // covered by it.
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        contentView = View.inflate(context, R.layout.fragment_topup_slide_show, null)
        dialog.setContentView(contentView)
        // initView looks views up in contentView, so inflation and setContentView must come first.
        initView()

        screenHeight(contentView)
    }

    private fun initView() {
        // Created once here and reused for every request; the observers below only dismiss it when
        // it is showing.
        loadingDialog = CustomDialog().processingDialog(mContext)

        viewModel = ViewModelProviders.of(this).get(MainViewModel::class.java)
        amountAdapter = AmountAdapter(contentView.context, this)
        // Five columns, so the default list of five denominations fills exactly one row.
        val manager = GridLayoutManager(mContext, 5)
        contentView.findViewById<RecyclerView>(R.id.rcAmount).layoutManager = manager
        contentView.findViewById<RecyclerView>(R.id.rcAmount).adapter = amountAdapter

        tvAmount = contentView.findViewById(R.id.tvAmount)

        amountList = ArrayList()

        // Login data is stored as JSON and parsed with Gson; subtype, userId and the self amounts
        // below all come from this object.
        var json: String = epSharedPreferences.fromPreference("loginData", "")
        loginData = Gson().fromJson(json, LoginResponse::class.java)

        selfAmount = loginData.possibleAmountForSelF ?: ""
        fromNumber = epSharedPreferences.fromPreference("phNumber", "")

        // Before any typing the target is the user's own number.
        toNumber = fromNumber
        PIN = epSharedPreferences.fromPreference("pin", "")

        // The default splits on "|" into 1000, 3000, 5000, 10000 and 30000, five entries; a stored
        // value replaces the whole list.
        amountForTelenor = epSharedPreferences.fromPreference("TELENOR_DENOMINATION", "1000|3000|5000|10000|30000")
        amountForOoredoo = epSharedPreferences.fromPreference("OOREDOO_DENOMINATION", "1000|3000|5000|10000|30000")
        amountForMytel = epSharedPreferences.fromPreference("MYTEL_DENOMINATION", "1000|3000|5000|10000|30000")
        amountForMpt = epSharedPreferences.fromPreference("MPT_DENOMINATION", "1000|3000|5000|10000|30000")
        amountForMec = epSharedPreferences.fromPreference(AppConstant.MEC_DENOMINATION, "1000|3000|5000|10000|30000")

        paymentType = "MPT"
        userType = loginData.subtype.toString()

        // Only customers (subtype "C") get the field prefilled with their own number. This setText
        // runs before the TextWatcher is attached below, so it does not start the operator lookup;
        // the explicit call that follows does.
        if(userType == "C"){
            contentView.findViewById<AppCompatEditText>(R.id.etPhoneNumber).setText(toNumber)
        }

        viewModel.getAmountFromShared(toNumber, userType)

        // With no stored self amounts, the list is requested from the server with code "MTLTUAMT"
        // and AmountResponseObserver later fills the grid. Otherwise the stored list is shown at
        // once; for example "1000|5000" gives two entries.
        if (selfAmount == "") {
            FN = "MTLTUAMT"

            getAmount(toNumber, PIN, fromNumber, FN)
        } else {
            selectTopUpAmount(selfAmount.split("|"))
        }

        // The lookups above are started before these observers attach; LiveData hands an observer
        // its latest value once the lifecycle owner is active, so a result posted earlier is still
        // delivered.
        observeResponse()



        contentView.findViewById<ImageView>(R.id.ivDownArrow).setOnClickListener {
            dismiss()
        }

        // Drives the operator lookup from the typed text; all the work is in onTextChanged.
        contentView.findViewById<AppCompatEditText>(R.id.etPhoneNumber).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int,
                                           count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int,
                                       before: Int, count: Int) {

                // For example, "0912" (4 characters) and "0912345678" (10 characters) both set the
                // flag, while 5 to 9 characters leave it unchanged.
                if (s.length < 5 || s.length > 9) {
                    isFirstAlert = true
                }

                // With four or more characters the number is looked up again, so the shared-amount
                // observer refreshes operator, icon and amounts. The amount label is reset because
                // the previous selection may not apply to the new operator.
                if (s.length > 3) {
                    viewModel.getAmountFromShared(s.toString(), userType)

                    contentView.findViewById<MMTextView>(R.id.tvAmount).setText(R.string.amount_mmk)
                    toNumber = s.toString()
                } else {
                    // At three characters or fewer, the grid, selection, operator name and icon,
                    // amount label and cash-back line are all cleared. toNumber keeps its last
                    // longer value until the field grows past three characters again.
                    selectTopUpAmount(emptyList())
                    topUpAmount = ""

                    contentView.findViewById<TextView>(R.id.tvOperator).text = ""
                    contentView.findViewById<ImageView>(R.id.ivOperator).visibility = View.GONE

                    contentView.findViewById<MMTextView>(R.id.tvAmount).text = getString(R.string.amount_mmk)

                    contentView.findViewById<TextView>(R.id.tvCashBack).visibility = View.GONE
                }
                if (s == toNumber) {
                    isSelf = true

                }
            }
        })





        contentView.findViewById<MMButton>(R.id.btnCancel).setOnClickListener {
            dismiss()
        }

        // Validation and the PIN dialog live in SendButtonClickListener.
        contentView.findViewById<MMButton>(R.id.btnSendMoney).setOnClickListener(SendButtonClickListener())

        // phoneContactPick handles the permission check and the picker; the chosen number arrives
        // through onActivityResult.
        contentView.findViewById<ImageView>(R.id.ivContactPick).setOnClickListener {

            phoneContactPick()
        }

        // Opens the in-app web view on the internet payment page, titled with the data pack
        // string.
        contentView.findViewById<ImageView>(R.id.ivGiftCard).setOnClickListener {

            startActivity(UserWebViewActivity.newIntent(mContext, "&requestUrl=/mobile/payment/internet", getString(R.string.data_pack)))
        }
    }

    /**
     * Builds the top-up request from the given values plus the stored device key and the user id,
     * sends it through callEpMpTopUP and swaps the PIN dialog for the loading dialog.
     * transactionDialog must already be assigned, which SendButtonClickListener does before
     * calling this; otherwise the lateinit access throws. The pin argument is the text typed in
     * the OTP dialog.
     */
    fun epmpTopUp(operator: String, pin: String, toNumber: String, fromNumber: String, amount: String) {

        val criteria = EpMpTopUpCriteria()
        criteria.toPhoneNumber = toNumber
        criteria.fromPhoneNumber = fromNumber
        criteria.amount = amount
        criteria.uniqueDeviceKey = epSharedPreferences.fromPreference("uniqueDeviceKey", "")

        criteria.appId = loginData.userId.toString()
        criteria.pin = pin
        criteria.operator = operator

        // Subtype maps to accountType: "C" gives "0", "A" gives "1", and any other subtype, such
        // as "M", gives "2"; firebaseType records customer or agent.
        if (loginData.subtype == "C") {
            criteria.accountType = "0"
            firebaseType = "CustomerTopUP"
        } else if (loginData.subtype == "A") {
            criteria.accountType = "1"
            firebaseType = "AgentTopUP"
        } else {
            criteria.accountType = "2"
            firebaseType = "AgentTopUP"
        }

        // The result of this request comes back through epMpTopUpResponse to
        // TopUpResponseObserver.
        viewModel.callEpMpTopUP(criteria)

        transactionDialog.dismiss()
        loadingDialog.show()
    }

    /**
     * True once at least 120000 ms, or two minutes, have passed since the stored Ooredoo
     * timestamp, or when the number or amount differs from that top-up's. With no stored value (0)
     * it is always true.
     */
    fun checkTime(): Boolean {

        val stored: Long = epSharedPreferences.fromPreference("ooredooTimestamp", 0L)
        // For example, with stored 1,000,000 and now 1,100,000, the time test fails because
        // 1,100,000 < 1,120,000, so the result depends on number and amount. The same number and
        // the same amount then give false, and the send path shows the two-minute message.
        return System.currentTimeMillis() >= stored + 120000 ||
                toNumber != epSharedPreferences.fromPreference(AppConstant.OOREDOO_TONUMBER, "") ||
                topUpAmount != epSharedPreferences.fromPreference(AppConstant.OOREDOO_AMOUNT, "")
    }

    /**
     * Asks for READ_CONTACTS through Dexter and opens the phone picker only when the permission is
     * granted.
     */
    private fun phoneContactPick() {

        Dexter.withActivity(activity)
                .withPermissions(Manifest.permission.READ_CONTACTS)
                .withListener(object : MultiplePermissionsListener {
                    override fun onPermissionsChecked(report: MultiplePermissionsReport) {

                        // The picker is limited to phone entries, so the returned URI points at a
                        // phone row whose NUMBER column retrieveContactNumber reads.
                        if (report.areAllPermissionsGranted()) {
                            val intent = Intent(Intent.ACTION_PICK)
                            intent.type = ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE
                            startActivityForResult(intent, AppConstant.REQUEST_CODE_PICK_CONTACTS);
                        }

                        // This is checked separately from the grant, so a permanently denied
                        // permission leads to showSettingsDialog instead of the picker.
                        if (report.isAnyPermissionPermanentlyDenied) {
                            showSettingsDialog()
                        }

                    }

                    // Continues the request at once, without showing an explanation first.
                    override fun onPermissionRationaleShouldBeShown(permissions: List<PermissionRequest>, token: PermissionToken) {
                        token.continuePermissionRequest()
                    }

                })
                .withErrorListener { error -> Toast.makeText(mContext, "Error occurred! ", Toast.LENGTH_SHORT).show() }
                .onSameThread()
                .check()
    }

    /**
     * Registers all view model observers with this fragment as lifecycle owner. Each getter is
     * forced non-null, so a null LiveData throws here.
     */
    private fun observeResponse() {

        // Handles the operator lookup result: stores the type and cash-back rate, clears the
        // number error, then picks the icon and denomination list for that operator.
        viewModel.getSharedAmount()!!.observe(this, Observer<OperatorVO> { vo ->
            Log.e("Amount::::::::::", vo.paymentType)
            Log.e("Percent::::::::::", vo.cashBackPercent.toString())
            // In every branch below, paymentType and cashBackPercent are set before
            // selectTopUpAmount, because that method writes both into the cash-back text.
            phoneType = vo.paymentType
            cashBackPercent = vo.cashBackPercent

            contentView.findViewById<MMTextInputLayout>(R.id.tilPhNumber).isErrorEnabled = false
            contentView.findViewById<MMTextInputLayout>(R.id.tilPhNumber).error = null

            contentView.findViewById<ImageView>(R.id.ivOperator).visibility = View.VISIBLE

            if (phoneType == "MPT") {
                paymentType = phoneType

                contentView.findViewById<ImageView>(R.id.ivOperator).setImageResource(R.drawable.ic_mpt)

                selectTopUpAmount(amountForMpt.split("|"))
            } else if (phoneType == "MEC") {
                contentView.findViewById<ImageView>(R.id.ivOperator).setImageResource(R.drawable.ic_mectel)

                paymentType = phoneType
                selectTopUpAmount(amountForMec.split("|"))
            } else if (phoneType == "Mytel") {
                contentView.findViewById<ImageView>(R.id.ivOperator).setImageResource(R.drawable.ic_mytel)
                paymentType = phoneType
                selectTopUpAmount(amountForMytel.split("|"))
            } else if (phoneType == "Telenor") {
                contentView.findViewById<ImageView>(R.id.ivOperator).setImageResource(R.drawable.ic_telenor)
                paymentType = phoneType

                selectTopUpAmount(amountForTelenor.split("|"))
            } else if (phoneType == "Ooredoo") {
                contentView.findViewById<ImageView>(R.id.ivOperator).setImageResource(R.drawable.ic_ooredoo)
                paymentType = phoneType

                selectTopUpAmount(amountForOoredoo.split("|"))
            } else {

                // Any other type, including "unknown", hides the icon and empties the grid; the
                // send button rejects "unknown" with an error on the number field.
                contentView.findViewById<ImageView>(R.id.ivOperator).visibility = View.GONE
                paymentType = phoneType

                selectTopUpAmount(emptyList())
            }

            // Any earlier selection is dropped, so an amount chosen for one operator is never sent
            // for another.
            contentView.findViewById<MMTextView>(R.id.tvAmount).text = getString(R.string.amount_mmk)

            topUpAmount = ""

            contentView.findViewById<TextView>(R.id.tvOperator).text = paymentType

        })
        // AmountResponseObserver below handles amount list responses; top-up, XML top-up and
        // favourite responses go to observer classes that take this fragment.
        viewModel.amountResponse!!.observe(this, AmountResponseObserver())
        viewModel.epMpTopUpResponse!!.observe(this, TopUpResponseObserver(this))
        viewModel.topUpResponse!!.observe(this, XmlResponseObserver(this))
        viewModel.addFavResponse!!.observe(this, ResponseObserver(this))
    }

    /**
     * Sends the add-to-favourites request with the stored PIN and the current transfer code,
     * transaction number and request code; the result reaches the addFavResponse observer.
     */
    fun addToFav() {

        viewModel.callAddFav(PIN, transferTypeCode, tranxNum, requestCodeType)
    }

    /**
     * Thin wrapper; the result arrives through amountResponse.
     */
    private fun getAmount(toNumber: String, pin: String, fromNumber: String, fnCode: String) {

        viewModel.getAmount(toNumber, pin, fromNumber, fnCode)
    }

    /**
     * Rebuilds amountList from text amounts, one unselected AmountVO per entry, updates the
     * cash-back line and hands the list to the adapter. For example, ["1000", "3000"] gives two
     * items.
     */
    fun selectTopUpAmount(topUpBalance: List<String>) {

        amountList.clear()
        for (amountValue in topUpBalance) {
            val vo: AmountVO = AmountVO()
            vo.amount = amountValue
            amountList.add(vo)
        }
        // An empty list leaves the cash-back line's text and visibility unchanged.
        if (amountList.size > 0) {
            // Customers see the rate; for example, 2.5 with MPT gives "Get 2.50%cash back on your
            // MPT top up.". Subtypes "M" and "A" see only "MPT top up.", and other subtypes leave
            // the line unchanged.
            if (userType == "C") {
                contentView.findViewById<TextView>(R.id.tvCashBack).visibility = View.VISIBLE
                contentView.findViewById<TextView>(R.id.tvCashBack).text = "Get " + String.format("%.2f", cashBackPercent) + "%cash back on your " +
                        paymentType + " top up."
            } else if (userType == "M") {
                contentView.findViewById<TextView>(R.id.tvCashBack).visibility = View.VISIBLE
                contentView.findViewById<TextView>(R.id.tvCashBack).text = paymentType + " top up."
            } else if (userType == "A") {
                contentView.findViewById<TextView>(R.id.tvCashBack).visibility = View.VISIBLE
                contentView.findViewById<TextView>(R.id.tvCashBack).text =  paymentType + " top up."
            }
        }


        amountAdapter.setNewDataList(amountList)
    }

    /**
     * Only a successful pick started by phoneContactPick is handled; other results stop after the
     * superclass call.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // check whether the result is ok
        super.onActivityResult(requestCode, resultCode, data)
        // With RESULT_OK, data is forced non-null, so a result without an intent would throw.
        if (requestCode == AppConstant.REQUEST_CODE_PICK_CONTACTS && resultCode == Activity.RESULT_OK) {
            // Get Phone Number
            retrieveContactNumber(data!!.data)
        }
    }

    /**
     * Reads the picked contact's number, strips whitespace and puts it in the phone field; that
     * fires the TextWatcher and so the operator lookup. A null URI does nothing.
     */
    private fun retrieveContactNumber(uriContact: Uri?) {
        var contactNumber: String? = null
        /*
         *  Used to query the contact provider for a desired set of fields and rows.
         *  Here, we're querying the Phone table for the selected contact's phone number
         */
        val projection = arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER)
        // Querying the table with URI
        uriContact?.let {
            // activity is forced non-null, so the fragment must be attached when the result
            // arrives.
            val cursorPhone = activity!!.contentResolver.query(uriContact, projection, null, null, null)

            // Only the first row is read; with no row, contactNumber stays null.
            if (cursorPhone != null && cursorPhone.moveToFirst()) {
                contactNumber = cursorPhone.getString(
                        cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
                )
                cursorPhone.close()
            }
            // strip whitespace from the phone number
            if (contactNumber != null) {
                // For example, "09 123 456 789" becomes "09123456789", since the regex removes
                // every whitespace character.
                contactNumber = contactNumber!!.replace("\\s".toRegex(), "")

            }
            // A null number is passed on as is; TextView shows null text as empty, and the watcher
            // then clears the operator and amounts.
            contentView.findViewById<AppCompatEditText>(R.id.etPhoneNumber).setText(contactNumber)

        }
    }



    /**
     * AmountAdapter calls this when an amount is tapped. It records the selection, marks the
     * matching items and, for customers with a non-zero rate, shows the cash-back sum.
     */
    override fun clickAmount(amount: AmountVO) {
        topUpAmount = amount.amount

        tvAmount.setText(amount.amount)

        // Marks by value, so equal amounts in the list would all appear selected.
        for (vo in amountList) {
            vo.isSelected = amount.amount == vo.amount
        }

        if (cashBackPercent != 0.0) {

            if (userType == "C") {
                contentView.findViewById<TextView>(R.id.tvCashBack).visibility = View.VISIBLE
                // For example, amount "10000" with rate 2.5 and operator MPT gives 10000 × 0.025 =
                // 250, shown as "Get 2.50% (250.00 MMK) cash back on your MPT top up."
                contentView.findViewById<TextView>(R.id.tvCashBack).text = "Get " + String.format("%.2f", cashBackPercent) + "% (" + String.format("%.2f", (amount.amount.toDouble() * (cashBackPercent / 100))) + " MMK) cash back on your " +
                        paymentType + " top up."
            }
        }
        amountAdapter.setNewDataList(amountList)

        // Undoes the red error style that the send button sets when no amount is chosen.
        tvAmount.error = null
        tvAmount.setTextColor(ContextCompat.getColor(mContext, R.color.md_grey_700))
    }


     /**
      * Checks number, operator and amount in that order and shows only the first failure. When all
      * pass, it opens the PIN dialog, whose positive button sends the top-up.
      */
     inner class SendButtonClickListener : View.OnClickListener {
         override fun onClick(v: View) {
             val etPhoneNumber: AppCompatEditText = contentView.findViewById(R.id.etPhoneNumber)
             val etPhoneString = "${etPhoneNumber.text}"

             if (etPhoneString == "") {
                 contentView.findViewById<MMTextInputLayout>(R.id.tilPhNumber).isErrorEnabled = true
                 contentView.findViewById<MMTextInputLayout>(R.id.tilPhNumber).error = "Please Enter Phone Number!"
             } else if (phoneType == "unknown") {
                 contentView.findViewById<MMTextInputLayout>(R.id.tilPhNumber).isErrorEnabled = true
                 contentView.findViewById<MMTextInputLayout>(R.id.tilPhNumber).error = "Please Enter Correct Number!"
             } else if (topUpAmount == "") {
                 val animation = AnimationUtils.loadAnimation(mContext, R.anim.shake)
                 val rcAmount = contentView.findViewById<RecyclerView>(R.id.rcAmount)
                 rcAmount.animation = animation
                 tvAmount.error = "Please Select Amount"
                 tvAmount.setTextColor(Color.RED)
                 tvAmount.text = "Please Select Amount"
             } else {
                 // Read again from the field, so the number sent is exactly what is shown, even if
                 // the watcher left toNumber at an older value.
                 toNumber = "${contentView.findViewById<AppCompatEditText>(R.id.etPhoneNumber).text}"
                 contentView.findViewById<MMTextInputLayout>(R.id.tilPhNumber).isErrorEnabled = false
                 contentView.findViewById<MMTextInputLayout>(R.id.tilPhNumber).error = null
                 tvAmount.error = null
                 tvAmount.setTextColor(ContextCompat.getColor(mContext, R.color.md_grey_700))
                 // A new dialog is built for every attempt and stored in transactionDialog, which
                 // epmpTopUp dismisses.
                 transactionDialog = OtpDialog(mContext)
                 // Formats the operator, number and amount into the transaction_datas string.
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
                         // At least four characters are needed; shorter input shakes the field and
                         // keeps the dialog open.
                         if (otpStr.length < 4) {
                             val animation = AnimationUtils.loadAnimation(mContext, R.anim.shake)
                             transactionDialog.findViewById<OtpView>(R.id.etOtp).startAnimation(animation)
                             Toast.makeText(mContext, "Enter valid pin number! ", Toast.LENGTH_LONG).show()
                         } else {
                             // checkTime blocks repeating the stored Ooredoo top-up's number and
                             // amount within two minutes.
                             if (checkTime()) {
                                 // Customers always go through epmpTopUp, with the operator name
                                 // in lowercase.
                                 if (userType == "C") {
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
                                             // Any customer type not matched above is sent as
                                             // "ooredoo".
                                             epmpTopUp("ooredoo", otpStr, toNumber, fromNumber, topUpAmount)
                                         }
                                     } else {
                                         // Customers not topping up their own number are sent as
                                         // "mpt", whatever operator was detected.
                                         firebaseType = "CustomerTopUP"
                                         epmpTopUp("mpt", otpStr, toNumber, fromNumber, topUpAmount)
                                     }
                                 } else {
                                     // Non-customers use epmpTopUp only for Ooredoo; every other
                                     // operator goes through callTopUP with code "AGTTUOTH", whose
                                     // result arrives through topUpResponse.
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
                                 // The response observers dismiss the loading dialog when a
                                 // result arrives.
                                 transactionDialog.dismiss()
                                 loadingDialog.show()
                             } else {
                                 // The PIN dialog is closed before the warning, so the two do not
                                 // overlap.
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
                 // Cancel only closes the PIN dialog; the sheet and its inputs stay as they were.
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
      * Handles the amount list response. Code "00" fills the grid from responseMessage, "1212"
      * offers to log in again, any other code shows responseMessage, and a missing body shows the
      * ErrorHandler message. The loading dialog is closed in every case, and a new ConfirmDialog
      * is stored in dialog on every response with a body, even "00", where it is not shown.
      */
     inner class AmountResponseObserver : Observer<ApiResponse<XmlResponse>> {
         override fun onChanged(response: ApiResponse<XmlResponse>) {
             isFirstAlert = false
             if (null != response.data) {
                 dialog = ConfirmDialog(mContext)
                 // For example, responseMessage "1000|5000|10000" gives three amounts;
                 // responseMessage is forced non-null.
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
                     // Closes the prompt, calls alreadyLogin, then shows the loading dialog.
                     dialog.setPositiveButton(object : View.OnClickListener{
                         override fun onClick(v: View) {
                             dialog.dismiss()
                             dialog.cancel()
                             alreadyLogin()
                             loadingDialog.show()
                         }
                     })
                     // Declining opens LoginActivity; this sheet is not dismissed here.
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
                     // Any other code also empties the grid and shows responseMessage as it is.
                     if (loadingDialog.isShowing) {
                         loadingDialog.dismiss()
                     }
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
                 // With no body, ErrorHandler turns the error, when present, into text.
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
      * Closes the shared ConfirmDialog, then the sheet; dialog must have been assigned first, or
      * the lateinit access throws.
      */
     inner class CloseSheetListener : View.OnClickListener {
         override fun onClick(v: View) {
             dialog.dismiss()
             dismiss()
         }
     }
}
