/*
 * Shows a server page inside a JavaScript-enabled WebView, with a progress bar while it loads. The
 * address is built from the "pin" extra that newIntent puts on the launching intent, plus the
 * phone number, device key and stored login data read from preferences. Links carrying the
 * "easypaymmm" marker are handed to other apps as ACTION_VIEW intents, and every other link loads
 * in the same WebView. A load error hides the page and shows a dialog that cannot be dismissed,
 * whose OK button ends the activity with RESULT_CANCELED.
 */
package com.mm.easypay.mobilemoney.activities

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AlertDialog

import com.google.gson.Gson
import com.mm.easypay.mobilemoney.R
import com.mm.easypay.mobilemoney.datas.LoginResponse
import com.mm.easypay.mobilemoney.utils.EasyPayPreferenceManager

import kotlinx.android.synthetic.main.activity_bill.*
import com.mm.easypay.mobilemoney.utils.AppConstant

class BillHistoryActivity: BaseActivity() {
    private lateinit var epSharedPreferences: EasyPayPreferenceManager
    private var loginData: LoginResponse? = null
    private  var url = ""
    private var pin = ""

    companion object {
        /**
         * Stores the pin under the "pin" key, which is the key onCreate reads back, so launching
         * through this helper guarantees the extra is present.
         */
        fun newIntent(context: Context, pin: String): Intent {
            val intent = Intent(context, BillHistoryActivity::class.java)
            intent.putExtra("pin", pin)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bill)

        epSharedPreferences = EasyPayPreferenceManager(this)
        // When no login data has been saved, loginData stays null, and the Kotlin string template
        // later writes agentAppId as the text "null".
        if (epSharedPreferences.fromPreference("loginData", "") != "") {
            val loginDataString = epSharedPreferences.fromPreference("loginData", "")
            loginData = Gson().fromJson(loginDataString, com.mm.easypay.mobilemoney.datas.LoginResponse::class.java)
        }

        pin = intent.getStringExtra("pin")
        val phone = epSharedPreferences.fromPreference("phNumber", "")
        val uniqueDeviceKey = epSharedPreferences.fromPreference("uniqueDeviceKey", "")

        // PIN "1111" opens the OTC page, any other PIN the transaction history
        url = AppConstant.serverUrl(if (pin == "1111") {
            "http://192.168.100.100:8781/epmiddleware-app/otc?phone=$phone&accountType=1&uniqueDeviceKey=$uniqueDeviceKey&agentAppId=${loginData?.userId}"
        } else {
            "http://192.168.100.100:8781/epmiddleware-app/transaction?phone=$phone&accountType=1&uniqueDeviceKey=$uniqueDeviceKey&agentAppId=${loginData?.userId}&pin=$pin"
        })

        // Passing true drops cached resources, including the files kept on disk, so the page is
        // requested from the network again.
        wvBill.clearCache(true)
        wvBill.settings.apply {
            javaScriptEnabled = true
        }
        wvBill.loadUrl(url)

        wvBill.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // For example, progress 40 makes the bar visible at 40, and reaching 100 hides it;
                // any value from 0 to 99 re-shows the bar if it was hidden.
                if (newProgress < 100) {
                    if (pbLoading.visibility == View.GONE) {
                        pbLoading.visibility = View.VISIBLE
                    }
                }
                pbLoading.progress = newProgress
                if (newProgress == 100) {
                    pbLoading.visibility = View.GONE
                }
            }

        }

        wvBill.webViewClient = object: WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Both branches return true, so the WebView never navigates by itself: a link is
                // either sent out as an intent or reloaded explicitly through loadUrl.
                return if (url.contains("easypaymmm")) {
                    intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(url)
                    startActivity(intent)
                    true
                } else {
                    view.loadUrl(url)
                    true
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    true
                } else {
                    if (request?.url.toString().contains("easypaymmm://")) {
                        this@BillHistoryActivity.intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse(request?.url.toString())
                        // The activity is finished before the intent is started, so this screen
                        // closes as the external handler opens.
                        this@BillHistoryActivity.finish()
                        try {
                            this@BillHistoryActivity.startActivity(intent)
                        } catch (anfe: ActivityNotFoundException) {
                            // After a failed start, the launch is retried only if some activity
                            // resolves the intent; otherwise the link is dropped and true is still
                            // returned.
                            if (intent.resolveActivity(this@BillHistoryActivity.packageManager) != null) {
                                this@BillHistoryActivity.startActivity(intent)
                            }
                        }
                        return true
                    }
                    view?.loadUrl(request?.url.toString())
                    true
                }
            }

            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                // Routes the error code of this older callback to showError, which replaces the
                // page with a dialog.
                this@BillHistoryActivity.showError(this@BillHistoryActivity, errorCode, view!!)
            }
        }
    }

    /**
     * Maps the error code to a dialog text. A timeout or connect failure gives "Can't Connect With
     * Server" under the title "Fail". A failed host lookup gives "No Internet Connection" under
     * "Connection", and any other code gives "UnKnown Error".
     */
    private fun showError(mContext: Context, errorCode: Int, view: WebView) {
        view.visibility = View.GONE
        pbLoading.visibility = View.GONE

        var mDescription: String? = null
        var title: String? = "Fail"

        when (errorCode) {
            WebViewClient.ERROR_TIMEOUT -> mDescription = "Can't Connect With Server"
            WebViewClient.ERROR_CONNECT -> mDescription = "Can't Connect With Server"
            WebViewClient.ERROR_HOST_LOOKUP -> {
                mDescription = "No Internet Connection"
                title = "Connection"
            }
            else -> mDescription = "UnKnown Error"
        }

        // The when block always assigns mDescription, so in practice this only checks that a
        // context exists and the activity isn't finishing; errors arriving after finish() show no
        // dialog.
        if (baseContext != null && !isFinishing && mDescription != null) {
            AlertDialog.Builder(mContext)
                .setMessage(mDescription)
                .setTitle(title)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setCancelable(false)
                .setPositiveButton("OK") { _, _ ->
                    setResult(RESULT_CANCELED)
                    // Because the dialog is not cancelable, this button is its only way out, and
                    // it always closes the activity.
                    finish()
                }
                .show()
        }
    }
}
