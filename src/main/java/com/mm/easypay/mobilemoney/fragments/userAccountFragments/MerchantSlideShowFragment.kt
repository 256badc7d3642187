/*
 * Bottom sheet that takes a merchant id and an amount, asks for a PIN in an OtpDialog and sends
 * the payment through MainViewModel. setupDialog inflates the layout, initView wires the buttons
 * and a camera-permission path to QRScanActivity, and observerViewModel subscribes to the
 * merchantPay and addFavResponse LiveData. A successful reply opens an AlertDialog with a QR code
 * built from the encrypted transaction id and amount. Other replies go through showResponseDialog
 * on the one shared ConfirmDialog. The click handlers write merchantId, amount and pin, and the
 * observers read them later, so a reply is only handled correctly after those handlers have run.
 */
package com.mm.easypay.mobilemoney.fragments.userAccountFragments

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast
import android.view.animation.AnimationUtils

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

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
import com.mm.easypay.mobilemoney.activities.QRScanActivity
import com.mm.easypay.mobilemoney.components.ConfirmDialog
import com.mm.easypay.mobilemoney.components.CustomDialog
import com.mm.easypay.mobilemoney.components.OtpDialog
import com.mm.easypay.mobilemoney.fragments.BaseFragments.BaseBottomSheetFragment
import com.mm.easypay.mobilemoney.utils.FirebaseUtil
import com.mm.easypay.mobilemoney.utils.callJs
import com.mm.easypay.mobilemoney.viewmodels.MainViewModel
import com.mukesh.OtpView

import java.util.Hashtable

import org.mmtextview.components.MMButton
import org.mmtextview.components.MMProgressDialog
import org.mmtextview.components.MMTextView
import com.mm.easypay.mobilemoney.utils.AppConstant

class MerchantSlideShowFragment : BaseBottomSheetFragment() {

    /**
     * Scoped to this fragment by ViewModelProviders.of(this) in initView; observerViewModel reads
     * it, which is why setupDialog calls initView first.
     */
    lateinit var viewModel: MainViewModel
    lateinit var transactionDialog: OtpDialog
    lateinit var dialog: ConfirmDialog
    /**
     * merchantId, amount and pin are lateinit and set only by the Continue and PIN handlers; the
     * observers and the favourite button read them, so reading before those handlers ran throws
     * UninitializedPropertyAccessException.
     */
    lateinit var merchantId: String
    lateinit var amount: String
    lateinit var pin: String
    /**
     * Captured in onAttach and used for every dialog, Intent and Toast built here, including the
     * loading dialog made in initView.
     */
    lateinit var mContext: Context
    /**
     * Kept so onActivityResult can reach etMerchantId after the scanner returns.
     */
    private lateinit var v: View
    lateinit var loadingDialog: MMProgressDialog

    lateinit var transferData:String
    /**
     * These three values are passed unchanged to callAddFav by the favourite button in
     * showResponseDialog.
     */
    private var tranxNum = ""
    private var transferTypeCode = "PRCHS"
    private var requestCodeType = "WP"
    /**
     * Sent as the type label on every FirebaseReport call in the merchantPay observer.
     */
    var firebaseType ="MerchantPay"

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    companion object {
        fun newInstance(): MerchantSlideShowFragment {
            return MerchantSlideShowFragment()
        }
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        val view = View.inflate(context, R.layout.fragment_merchant_slide_show, null)
        dialog.setContentView(view)
        v=view
        // Order matters: initView creates viewModel and loadingDialog, which observerViewModel and
        // its callbacks then use.
        initView(view)
        observerViewModel()
        screenHeight(view)
    }

    private fun initView(v: View) {

        viewModel = ViewModelProviders.of(this)[MainViewModel::class.java]

        // One loading dialog reused for every send; it is shown just before callMerchantPay, and
        // each of the four merchantPay observer branches dismisses it.
        loadingDialog = CustomDialog().loadingDialogNoMessage(mContext, "Loading, please wait...")

        v.findViewById<ImageView>(R.id.ivDownArrow).setOnClickListener {
            dismiss()
        }

        v.findViewById<MMButton>(R.id.btnCancel).setOnClickListener {
            dismiss()
        }

        v.findViewById<ImageView>(R.id.ivMerchantIdQrScan).setOnClickListener {
            Dexter.withActivity(activity)
                .withPermissions(
                    Manifest.permission.CAMERA
                ).withListener(object : MultiplePermissionsListener {
                    override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                        /* check if all permissions are granted */
                        if (report.areAllPermissionsGranted()) {
                            // The SCAN_RESULT request code routes the scanner's reply to the
                            // branch in onActivityResult that fills etMerchantId.
                            startActivityForResult(Intent(mContext, QRScanActivity::class.java), AppConstant.SCAN_RESULT)
                        }
                        /* check for permanent denial of any permission */
                        if (report.isAnyPermissionPermanentlyDenied) {
                            // show alert dialog navigating to Settings
                            showSettingsDialog()
                        }
                    }

                    override fun onPermissionRationaleShouldBeShown(
                        permissions: List<PermissionRequest>,
                        token: PermissionToken
                    ) {
                        // Continuing lets the system permission prompt appear again without a
                        // custom rationale screen.
                        token.continuePermissionRequest()
                    }
                }).withErrorListener {
                    Toast.makeText(mContext, "Error occurred! ", Toast.LENGTH_SHORT).show()
                }
                .onSameThread()
                .check()
        }

        v.findViewById<MMButton>(R.id.btnContinue).setOnClickListener {
            // Checks run in order and stop at the first failure, so one tap sets at most one
            // error; for example an 8-character id gets alert_valid_merchantId even when the
            // amount is also empty.
            merchantId = v.findViewById<AppCompatEditText>(R.id.etMerchantId).text.toString().trim()
            amount = v.findViewById<AppCompatEditText>(R.id.etAmount).text.toString().trim()
            if (merchantId.isEmpty()) {
                v.findViewById<AppCompatEditText>(R.id.etMerchantId).error = getString(R.string.alert_merchantId)
            } else if (merchantId.length != 9) {
                v.findViewById<AppCompatEditText>(R.id.etMerchantId).error = getString(R.string.alert_valid_merchantId)
            } else if (amount.isEmpty()) {
                v.findViewById<AppCompatEditText>(R.id.etAmount).error = getString(R.string.alert_enter_amount)
            } else {
                // A new OtpDialog replaces the field on each tap that passes the first checks; the
                // observers and showResponseDialog dismiss whichever instance is current.
                transactionDialog = OtpDialog(mContext)
                // Runs only after the merchant id has passed the empty check and the 9-character
                // check, and the amount has passed the empty check. Text that is no number counts
                // as 0.
                if ((amount.toDoubleOrNull() ?: 0.0)<1000){
                    v.findViewById<AppCompatEditText>(R.id.etAmount).error = getString(R.string.amount_1000)
                }else if ((amount.toDoubleOrNull() ?: 0.0)>30000){
                    v.findViewById<AppCompatEditText>(R.id.etAmount).error = getString(R.string.amount_30000)
                }else{
                    transferData = getString(R.string.transaction_datas, "Merchant Pay", merchantId, amount)
                    transactionDialog.setPaymentType("Merchant Pay")
                    transactionDialog.setMobileNumber(merchantId)
                    transactionDialog.setAmount(amount)
                    transactionDialog.setTransferData(true)
                    transactionDialog.setPaymentTypeLabel(getString(R.string.payment_type))
                    transactionDialog.setMobileNumberLabel(getString(R.string.merchant_id))
                    transactionDialog.setAmountLabel(getString(R.string.amount))

                    transactionDialog.setPositiveButton(View.OnClickListener {
                        // The PIN is read from the OtpView without trimming and kept in the field,
                        // so the favourite button sends it later.
                        pin = transactionDialog.findViewById<OtpView>(R.id.etOtp).text.toString()

                        // Only the sending branch below shows the loading dialog, and leaves its
                        // dismissal to the merchantPay observer.
                        if (pin.length < 4) {
                            val animShake = AnimationUtils.loadAnimation(mContext, R.anim.shake)
                            transactionDialog.findViewById<OtpView>(R.id.etOtp).startAnimation(animShake)

                            Toast.makeText(mContext, "Enter valid pin number! ", Toast.LENGTH_LONG).show()
                        } else {
                            loadingDialog.show()
                            // The PIN dialog closes before the call, and the reply arrives only
                            // through the merchantPay observer.
                            transactionDialog.dismiss()
                            viewModel.callMerchantPay(amount, merchantId, pin)
                        }
                    })
                    transactionDialog.setNegativeButton(View.OnClickListener {
                        transactionDialog.dismiss()
                    })
                    transactionDialog.show()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == AppConstant.SCAN_RESULT) {
            if (resultCode == Activity.RESULT_OK) {
                // The scanner returns its text under the "scanResult" extra, which overwrites
                // whatever id was typed.
                val result = data?.getStringExtra("scanResult")
                v.findViewById<AppCompatEditText>(R.id.etMerchantId).setText(result)
            }
        }
        else if (requestCode == AppConstant.SETTING_REQUEST) {
            if(resultCode == Activity.RESULT_OK) {
                // Coming back from settings with RESULT_OK opens the scanner directly, without
                // going through Dexter again.
                startActivityForResult(Intent(mContext, QRScanActivity::class.java), AppConstant.SCAN_RESULT)
            }
        }
    }

    private fun observerViewModel() {
        // The shared ConfirmDialog is created here, so showResponseDialog and onPause rely on this
        // method having run first.
        dialog = ConfirmDialog(mContext)

        val merchantPayResponse = this.viewModel.merchantPay()
        val addFavResponse = this.viewModel.addFavResponse

        // The observer is tied to this fragment's lifecycle, so replies stop arriving once the
        // fragment is destroyed.
        merchantPayResponse!!.observe(this, Observer { apiResponse ->
            if (apiResponse.data != null) {
                // Only "00" takes the receipt path and reports "success" to FirebaseUtil.
                if (apiResponse.data!!.responseCode.equals("00")) {
                    FirebaseUtil(mContext).FirebaseReport(amount,"success",firebaseType)

                    val builder = AlertDialog.Builder(mContext)
                    val inflater = layoutInflater
                    val view = inflater.inflate(R.layout.merchant_layout, null)
                    builder.setView(view)
                    // This local AlertDialog shadows the ConfirmDialog field, so btnClose closes
                    // only the receipt.
                    val dialog: AlertDialog = builder.create()

                    view.findViewById<MMTextView>(R.id.tvMerchantId).text = getString(R.string.merchantId, merchantId)
                    view.findViewById<MMTextView>(R.id.tvMerchantAmount).text = getString(R.string.merchantAmount, amount)

                    // the QR code carries the encrypted transaction id and amount
                    val qrPlainText ="EPTXNID=" + apiResponse!!.data!!.transactionId.toString()+"|EPAMOUNT="+amount
                    // The plain text is encrypted with AppConstant.ENCDECKEY before encoding, so
                    // the QR holds only the encrypted string.
                    val encryptedQrText = callJs.callEncryptFunction(mContext,qrPlainText,AppConstant.ENCDECKEY).toString()

                    var qrBitmap: Bitmap? = null
                    val hintsMap = Hashtable<EncodeHintType, Any>(2)
                    // The only hint set is the ISO-8859-1 character set for the encoder.
                    hintsMap[EncodeHintType.CHARACTER_SET] = "ISO-8859-1"
                    val writer = MultiFormatWriter()
                    try {
                        // The QR is 200 by 200 pixels; if encoding throws WriterException, ivQr
                        // stays empty but the receipt is still shown.
                        val bitMatrix = writer.encode(encryptedQrText, BarcodeFormat.QR_CODE, 200, 200, hintsMap)
                        val barcodeEncoder = BarcodeEncoder()
                        qrBitmap = barcodeEncoder.createBitmap(bitMatrix)
                        view.findViewById<ImageView>(R.id.ivQr).setImageBitmap(qrBitmap)
                    } catch (e: WriterException) {
                        e.printStackTrace()
                    }

                    view.findViewById<MMTextView>(R.id.tvMerchantMessage).text = apiResponse!!.data!!.responseMessage.toString()

                    view.findViewById<Button>(R.id.btnClose).setOnClickListener {
                        dialog.dismiss()
                    }
                    loadingDialog.dismiss()
                    dialog.show()
                }
                else {
                    // "1212" reports "Already Login" and sets isOtpShowing before showing the
                    // server message; every other code reports the server message itself as the
                    // Firebase status.
                    if (apiResponse!!.data!!.responseCode.equals("1212")) {
                        FirebaseUtil(mContext).FirebaseReport(amount,"Already Login",firebaseType)
                        isOtpShowing= true
                        loadingDialog.dismiss()
                        showResponseDialog(false,apiResponse!!.data!!.responseMessage.toString())
                    } else {
                        FirebaseUtil(mContext).FirebaseReport(amount,apiResponse!!.data!!.responseMessage.toString(),firebaseType)
                        loadingDialog.dismiss()
                        showResponseDialog(false, apiResponse!!.data!!.responseMessage.toString())
                    }
                }
            }
            else {
                // A reply with no data skips the Firebase report and shows a fixed error text on
                // the shared ConfirmDialog.
                loadingDialog.dismiss()
                dialog.setText("Ok", "Cancel", "Sever Error.Please Try Again Soon", false)
                dialog.setPositiveButton(View.OnClickListener {
                    dialog.dismiss()
                })
                dialog.show()
            }
        })

        // Code "00" shows transactionId as the message, "101" and any other code the server's
        // message. Only "1212" and a null payload take a different path.
        addFavResponse!!.observe(this, Observer { apiResponse ->
            if (apiResponse.data != null) {
                if (apiResponse.data!!.responseCode.equals("00")) {
                    showResponseDialog(false,apiResponse!!.data!!.transactionId.toString())
                }
                else if (apiResponse.data!!.responseCode.equals("1212")) {
                    // The "1212" branch offers two ways on: the positive button calls
                    // alreadyLogin, and the negative button starts LoginActivity.
                    transactionDialog.dismiss()
                    isOtpShowing= true
                    dialog.setText("Ok", "Cancel", "Already Login", true)
                    dialog.setPositiveButton(View.OnClickListener {
                        dialog.dismiss()
                        alreadyLogin()
                    })
                    dialog.setNegativeButton(View.OnClickListener {
                        dialog.dismiss()
                        startActivity(LoginActivity.newIntent(mContext))
                    })
                    dialog.show()
                }
                else if (apiResponse.data!!.responseCode.equals("101")) {
                    showResponseDialog(false,apiResponse!!.data!!.responseMessage.toString())
                }
                else {
                    showResponseDialog(false,apiResponse!!.data!!.responseMessage.toString())
                }
            }
            else {
                // A null payload closes the PIN dialog and shows the fixed error text with a
                // single Ok action.
                transactionDialog.dismiss()
                dialog.setText("Ok", "Cancel", "Sever Error.Please Try Again Soon", false)
                dialog.setPositiveButton(View.OnClickListener {
                    dialog.dismiss()
                })
                dialog.show()
            }
        })
    }

    /**
     * Every call resets the text, the favourite flag and both listeners on the one ConfirmDialog,
     * and shows it only if it is hidden, so a second call updates the open dialog in place.
     */
    internal fun showResponseDialog(isHasFav : Boolean ,msg : String) {
        if (transactionDialog.isShowing)
            transactionDialog.dismiss()

        dialog.setText("Ok", "Cancel", msg, false)
        if (isHasFav) dialog.isHasFavourite(true)
        else dialog.isHasFavourite(false)

        dialog.setPositiveButton(View.OnClickListener {
            dialog.dismiss()
        })
        dialog.setFavButton(View.OnClickListener {
            // Uses the pin from the most recent PIN entry together with the three fixed codes.
            viewModel.callAddFav(pin,transferTypeCode,tranxNum,requestCodeType)
        })

        if (!dialog.isShowing) dialog.show()
    }

    override fun onPause() {
        super.onPause()

        // Closes the shared ConfirmDialog whenever the fragment pauses, so the dialog is not left
        // open after the fragment pauses.
        if (dialog.isShowing)
            dialog.dismiss()
    }
    override fun onDestroy() {
        super.onDestroy()
        // The !! means this sheet must be hosted as a child fragment; without a parent, onDestroy
        // throws NullPointerException.
        parentFragment!!.onResume()
    }
}
