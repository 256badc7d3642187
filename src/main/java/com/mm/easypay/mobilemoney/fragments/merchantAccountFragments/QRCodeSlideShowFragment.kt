/*
 * Shows the logged-in merchant's id and a QR code for it in a bottom sheet. Once the dialog is set
 * up, the fragment inflates its layout and fills it from the login data saved in preferences. The
 * QR code carries that id in a fixed text format, encrypted first, and is drawn into the layout's
 * image view. mContext is set in onAttach and is used for the preferences and the encryption, so
 * both depend on the fragment being attached first.
 */
package com.mm.easypay.mobilemoney.fragments.merchantAccountFragments

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.ImageView

import com.google.gson.Gson
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix
import com.journeyapps.barcodescanner.BarcodeEncoder
import com.mm.easypay.mobilemoney.R
import com.mm.easypay.mobilemoney.datas.LoginResponse
import com.mm.easypay.mobilemoney.fragments.BaseFragments.BaseBottomSheetFragment
import com.mm.easypay.mobilemoney.utils.EasyPayPreferenceManager
import com.mm.easypay.mobilemoney.utils.callJs

import java.util.Hashtable

import org.mmtextview.components.MMTextView
import com.mm.easypay.mobilemoney.utils.AppConstant

class QRCodeSlideShowFragment : BaseBottomSheetFragment() {

    private lateinit var mContext: Context
    /**
     * Stays null when no login JSON is stored, so the id shown and the QR payload both use a null
     * userId.
     */
    var loginData: LoginResponse? = null

    private lateinit var contentView: View
    private lateinit var epSharedPreferences: EasyPayPreferenceManager

    companion object {
        fun newInstance(): QRCodeSlideShowFragment {
            return QRCodeSlideShowFragment()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        // contentView must be assigned before initView, because initView and qrCodeGenerate look
        // up their views inside it.
        contentView = View.inflate(context, R.layout.fragment_qrcode_slide_show, null)
        dialog.setContentView(contentView)
        initView()
        screenHeight(contentView)
    }

    private fun initView() {
        epSharedPreferences = EasyPayPreferenceManager(mContext)
        // The JSON is parsed only when the stored string is non-empty; otherwise loginData keeps
        // its earlier value.
        if (epSharedPreferences.fromPreference("loginData", "") != "") {
            val loginResponse: String? =
                epSharedPreferences.fromPreference("loginData", "")
            loginData = Gson().fromJson(loginResponse, LoginResponse::class.java)
        }
        contentView.findViewById<MMTextView>(R.id.tvMerchantId).text =
            resources.getString(R.string.merchantId, loginData?.userId)

        qrCodeGenerate(loginData?.userId)

        contentView.findViewById<ImageView>(R.id.ivDownArrow).setOnClickListener {
            dismiss()
        }
    }

    private fun qrCodeGenerate(data: String?) {
        // For userId "12345" the plain payload is "EPTXNID=12345|EPAMOUNT=0000"; a null id becomes
        // "EPTXNID=null|EPAMOUNT=0000" through the string template.
        val qrData: StringBuilder =
            StringBuilder().append("EPTXNID=${data}|EPAMOUNT=0000")
        // The encrypted payload (or "null" if encryption yields nothing) is what the QR code carries
        val encryptData: String =
            callJs.callEncryptFunction(mContext, qrData.toString(), AppConstant.ENCDECKEY).toString()

        val hints: MutableMap<EncodeHintType, String> = Hashtable()
        // Tells the writer which character set to use when it turns the encrypted string into
        // bytes for the QR code.
        hints.put(EncodeHintType.CHARACTER_SET, "ISO-8859-1")

        val bitMatrix: BitMatrix
        val multiFormatWriter = MultiFormatWriter()

        try {
            // Asks for a 200 by 200 QR matrix; if encoding throws WriterException, the image view
            // keeps whatever it showed before.
            bitMatrix =
                multiFormatWriter.encode(
                    encryptData,
                    BarcodeFormat.QR_CODE,
                    200,
                    200,
                    hints
                )
            val barcodeEncoder = BarcodeEncoder()
            val bitmap = barcodeEncoder.createBitmap(bitMatrix)
            contentView.findViewById<ImageView>(R.id.ivQr).setImageBitmap(bitmap)
        } catch (e: WriterException) {
            // A failure is only logged, so the sheet still opens with the id text but without a
            // fresh QR image.
            e.printStackTrace()
        }
    }

}
