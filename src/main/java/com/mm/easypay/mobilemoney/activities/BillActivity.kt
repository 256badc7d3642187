/*
 * Shows a payment or history page inside a WebView, loaded by a POST whose form body bundles the
 * stored login details, device and app data, an account type and a request path chosen from the
 * "reqType" extra. onCreate reads the preferences, builds the body into postData and posts it to
 * url. It then attaches clients that drive the progress bar, hand custom-scheme links to other
 * activities and turn load errors into a dialog. The page counter, bumped on each finished load,
 * and the ifBill flag, set for the "bill" type, are shared with onBackPressed, which reposts the
 * same url and postData once the bill flow is deep enough.
 */
package com.mm.easypay.mobilemoney.activities

import android.annotation.TargetApi
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import androidx.appcompat.app.AlertDialog

import com.google.gson.Gson
import com.mm.easypay.mobilemoney.R
import com.mm.easypay.mobilemoney.datas.LoginResponse
import com.mm.easypay.mobilemoney.utils.EasyPayPreferenceManager

import kotlinx.android.synthetic.main.activity_bill.*
import com.mm.easypay.mobilemoney.utils.AppConstant

class BillActivity : BaseActivity() {
    /**
     * Kept as a field so onBackPressed can repost exactly the same request later.
     */
    private var url: String = ""
    var postData: String = ""
    /**
     * Counts onPageFinished calls since the last post; onBackPressed resets it to 0 when it
     * reposts.
     */
    private var page: Int = 0
    /**
     * Set only when reqType is "bill"; onBackPressed reposts the start page only while this is
     * true.
     */
    private var ifBill: Boolean = false
    /**
     * Stays null when no "loginData" preference is stored.
     */
    private var loginData: LoginResponse? = null
    private lateinit var epSharedPreferences: EasyPayPreferenceManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bill)
        setSupportActionBar(toolbar)
        supportActionBar?.run {
            setDisplayShowTitleEnabled(false)
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }

        // The header extra sets the title first, but a recognised reqType below overwrites it, so
        // the header text survives only for an unknown reqType.
        if (intent.hasExtra("header")) {
            toolbarTitle.text = intent.getStringExtra("header")
        }
        epSharedPreferences = EasyPayPreferenceManager(this@BillActivity)
        // The stored JSON is parsed with Gson into LoginResponse only when the preference is
        // non-empty.
        if (epSharedPreferences.fromPreference("loginData", "") != "") {
            val jsonData =
                epSharedPreferences.fromPreference("loginData", "")
            loginData =
                Gson().fromJson(
                    jsonData,
                    LoginResponse::class.java
                )
        }
        val phNumber =
            epSharedPreferences.fromPreference("phNumber", "")
        val uniqueDeviceKey =
            epSharedPreferences.fromPreference("uniqueDeviceKey", "")
        // The package info supplies versionName for the x-app-version field of the body.
        val info = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
        val pin =
            epSharedPreferences.fromPreference("pin", "")

        // The url is taken from AppConstant.serverUrl here and reused unchanged by onBackPressed.
        url = AppConstant.serverUrl("http://203.0.113.10:8381/epmp-middleware/ep-authenticate")

        // Values are joined as key=value pairs with plain string concatenation and no URL
        // encoding; a null userId shows up as the text "null".
        postData =
            "phone=$phNumber" + "&pin=" + pin + "&uniqueDeviceKey=" + uniqueDeviceKey + "&appId=" + loginData?.userId +
                    "&x-app-version=" + info.versionName +
                    "&x-lang=" + getCurrentLangForEpmp() +
                    "&x-device=" + Build.MODEL +
                    "&x-sdk-version=" + Build.VERSION.SDK_INT.toString() +
                    "&x-os=android"

        // Account type: "C" -> 0, "A" -> 1, anything else -> 2
        postData += if (loginData!!.subtype == "C") {
            "&accountType=0"
        } else {
            // Example: subtype "A" appends "&accountType=1", while a null or any other subtype
            // appends "&accountType=2".
            if (loginData!!.subtype == "A")
                "&accountType=1"
            else
                "&accountType=2"
        }

        // Without a reqType extra, no requestUrl is appended at all. An unknown value falls back
        // to the thirdparty path, like "bill", but without setting ifBill or the title.
        if (intent.hasExtra("reqType")) {
            postData += when (intent.getStringExtra("reqType")) {
                "otc" -> {
                    toolbarTitle.text = getString(R.string.otc_pay)
                    "&requestUrl=/mobile/payment/otc"
                }
                "bill" -> {
                    toolbarTitle.text = getString(R.string.bills)
                    ifBill = true
                    "&requestUrl=/mobile/payment/thirdparty"
                }
                "billHistory" -> {
                    toolbarTitle.text = getString(R.string.bill_history)
                    "&requestUrl=/mobile/payment/history"
                }
                else -> {
                    "&requestUrl=/mobile/payment/thirdparty"
                }
            }
        }
        // JavaScript is enabled before the first post so the loaded page's scripts can run.
        wvBill.settings.apply {
            cacheMode = WebSettings.LOAD_DEFAULT
            javaScriptEnabled = true
        }
        wvBill.postUrl(url, postData.toByteArray())
        wvBill.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // The bar reappears when a new load reports below 100 while it is hidden, and
                // hides again at 100.
                if (newProgress < 100 && pbLoading.visibility == ProgressBar.GONE) {
                    pbLoading.visibility = ProgressBar.VISIBLE
                }
                pbLoading.progress = newProgress
                if (newProgress == 100) {
                    pbLoading.visibility = ProgressBar.GONE
                }
            }
        }
        wvBill.webViewClient = object : WebViewClient() {

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (request?.url.toString().contains("easypaymmm://")) {
                        intent = Intent(Intent.ACTION_VIEW)
                        if (request?.url.toString().contains("bill_history")) {
                            intent.putExtra("reqType", "billHistory")
                        }
                        intent.data = Uri.parse(request?.url.toString())
                        finish()
                        try {
                            startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                            if (intent.resolveActivity(packageManager) != null) {
                                startActivity(intent)
                            }
                        }
                        return true
                    } else {
                        view?.loadUrl(request?.url.toString())
                    }
                }
                return true
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return if (url.contains("easypaymmm://main")) {
                    intent = Intent(Intent.ACTION_VIEW)
                    if (url.contains("bill_history")) {
                        intent.putExtra("reqType", "billHistory")
                    }
                    intent.data = Uri.parse(url)
                    finish()
                    try {
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        if (intent.resolveActivity(packageManager) != null) {
                            startActivity(intent)
                        }
                    }
                    true
                } else {
                    view.loadUrl(url)
                    true
                }
            }

            // Each finished load increments page, which onBackPressed compares against 2.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                page++
            }

            // This legacy callback passes the WebViewClient.ERROR_* codes that showError maps to a
            // title and message.
            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                showError(this@BillActivity, errorCode, view!!)
            }
        }
    }

    /**
     * Hides the WebView and progress bar, then chooses the text. Timeout or connect failure gives
     * "Fail" with "Can't Connect With Server". A host lookup failure gives "Connection" with the
     * no-internet message. Anything else gives "Fail" with "UnKnown Error".
     */
    private fun showError(context: Context, errorCode: Int, view: WebView) {
        view.visibility = View.GONE
        this.pbLoading.visibility = View.GONE
        var message = "Can't Connect With Server"
        val title: String = when (errorCode) {
            WebViewClient.ERROR_TIMEOUT, WebViewClient.ERROR_CONNECT -> "Fail"
            WebViewClient.ERROR_HOST_LOOKUP -> {
                message = "No Internet Connection or Sever Unavailable"
                "Connection"
            }
            else -> {
                message = "UnKnown Error"
                "Fail"
            }
        }
        // The dialog is shown only while the activity is not finishing. It cannot be cancelled,
        // and OK sets RESULT_CANCELED and closes the screen.
        if (this@BillActivity.baseContext != null && !this@BillActivity.isFinishing) {
            val builder = AlertDialog.Builder(context)
            builder.setMessage(message).setTitle(title).setIcon(android.R.drawable.ic_dialog_alert)
                .setCancelable(false).setPositiveButton(
                    "OK"
                ) { dialog, which ->
                    setResult(Activity.RESULT_CANCELED)
                    finish()
                }
            builder.show()
        }
    }

    /**
     * The toolbar up arrow goes through onBackPressed, so it follows the same WebView history
     * rules; every item returns true.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return true
    }

    override fun onBackPressed() {
        // Example: in the bill flow with page at 3 and history present, back reposts the start
        // request. With page at 2, or outside the bill flow, it steps back one page. With no
        // history, the activity closes.
        if (this@BillActivity.wvBill.canGoBack()) {
            // After several pages in the bill flow, reload the start page
            if (page > 2 && ifBill) {
                page = 0
                wvBill.postUrl(url, postData.toByteArray())
            } else
                this@BillActivity.wvBill.goBack()
        } else
            super.onBackPressed()
    }

    /**
     * Builds a header map with the app version, stored language (default "my"), device model, SDK
     * level and "android".
     */
    private fun getCustomHeaders(): HashMap<String, String> {
        val info = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
        val customHeaders = HashMap<String, String>()
        customHeaders["x-app-version"] = info.versionName
        val langCode =
            epSharedPreferences.fromPreference("lang", "my")
        customHeaders["x-lang"] = langCode
        customHeaders["x-device"] = Build.MODEL
        customHeaders["x-sdk-version"] = "${Build.VERSION.SDK_INT}"
        customHeaders["x-os"] = "android"
        return customHeaders
    }

    companion object {
        /**
         * Puts both extras that onCreate reads. The header shows only when reqType is not "otc",
         * "bill" or "billHistory".
         */
        fun newIntent(
            context: Context,
            header: String,
            reqType: String
        ): Intent {
            val intent = Intent(context, BillActivity::class.java)
            intent.putExtra("header", header)
            intent.putExtra("reqType", reqType)
            return intent
        }
    }
}
