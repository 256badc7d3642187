/*
 * Scans QR codes with a full-screen camera view, decrypts each decoded text through callJs with
 * AppConstant.ENCDECKEY, and shows the trimmed value in a dialog. The camera starts in onResume,
 * after this activity registers as the result handler, and stops in onPause and onDestroy. The
 * value is kept in scanResult and returned to the caller as the "scanResult" extra with RESULT_OK
 * whenever the activity leaves through onBackPressed, including through the dialog's OK button.
 */
package com.mm.easypay.mobilemoney.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.WindowManager

import androidx.appcompat.app.AlertDialog

import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.mm.easypay.mobilemoney.utils.callJs

import me.dm7.barcodescanner.zxing.ZXingScannerView
import com.mm.easypay.mobilemoney.utils.AppConstant

class QRScanActivity : BaseActivity(), ZXingScannerView.ResultHandler {
    private lateinit var scannerView: ZXingScannerView
    private lateinit var dialog: AlertDialog
    /**
     * Stays empty until a scan completes, so backing out before any scan returns an empty
     * "scanResult" extra.
     */
    private var scanResult = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        scannerView = ZXingScannerView(this)
        // Limiting decoding to QR_CODE means other barcode types are never reported to
        // handleResult.
        val formats = listOf(BarcodeFormat.QR_CODE)
        scannerView.setFormats(formats)
        setContentView(scannerView)
    }

    override fun onResume() {
        super.onResume()
        // The handler is set before startCamera so decoded frames reach handleResult from the
        // start.
        scannerView.setResultHandler(this)
        scannerView.startCamera()
    }

    override fun handleResult(rawResult: Result?) {
        Log.e("QRRRRRRRRR",rawResult.toString())
        scanResult =
            callJs.callDecryptFunction(this, rawResult.toString(), AppConstant.ENCDECKEY)
                .toString()
        // Keep only the part between the first '=' and the '|' after it (a text without them is
        // kept whole)
        scanResult = scanResult.substringAfter("=").substringBefore("|")

        dialog = AlertDialog.Builder(this)
            .setTitle("Scan Result")
            .setMessage(scanResult)
            .setPositiveButton("RESCAN") { dialog, which ->
                scannerView.resumeCameraPreview(this)
            }
            .setNegativeButton("OK") { dialog, _ ->
                dialog.dismiss()
                onBackPressed()
            }.create()
        dialog.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        scannerView.stopCamera()
    }

    override fun onPause() {
        super.onPause()
        scannerView.stopCamera()
    }

    override fun onBackPressed() {
        val intent = Intent()
        intent.putExtra("scanResult", scanResult)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
