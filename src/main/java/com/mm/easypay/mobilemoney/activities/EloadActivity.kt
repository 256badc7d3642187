package com.mm.easypay.mobilemoney.activities

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import androidx.appcompat.app.AlertDialog

import com.google.gson.Gson
import com.mm.easypay.mobilemoney.R
import com.mm.easypay.mobilemoney.datas.LoginResponse
import com.mm.easypay.mobilemoney.utils.EasyPayPreferenceManager
import com.mm.easypay.mobilemoney.utils.AppConstant

class EloadActivity : BaseActivity() {

    private lateinit var epSharedPreferences: EasyPayPreferenceManager
    private var loginData: LoginResponse? = null
    /**
     * Counts onPageFinished calls since the last post; onBackPressed compares it with 2 and resets
     * it to 0 when it reposts.
     */
    private var page: Int = 0
    /**
     * Used by both the first post in onCreate and the repost in onBackPressed, so it must be set
     * before either runs.
     */
    private var url: String = ""
    /**
     * Built once in onCreate and reused unchanged for every repost.
     */
    var postData: String = ""


    companion object {

        fun newIntent(context: Context): Intent {
            return Intent(context, EloadActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bill)

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        epSharedPreferences = EasyPayPreferenceManager(this)
        // loginData is decoded only when a non-empty JSON string is stored under loginData;
        // otherwise it stays null.
        if (epSharedPreferences.fromPreference("loginData", "") != "") {
            val loginDataJson = epSharedPreferences.fromPreference("loginData", "")
            loginData = Gson().fromJson(loginDataJson, LoginResponse::class.java)
        }
        val phoneNumber: String = epSharedPreferences.fromPreference("phNumber", "")
        val uniqueDeviceKey: String = epSharedPreferences.fromPreference("uniqueDeviceKey", "")
        val pin: String = epSharedPreferences.fromPreference("pin", "")
        // Read only for versionName, which becomes the x-app-version field.
        val packageInfo = this.packageManager.getPackageInfo(
                this.packageName, PackageManager.GET_ACTIVITIES
        )

        url = AppConstant.serverUrl("http://203.0.113.10:8381/epmp-middleware/ep-authenticate")

        // Fields are key=value pairs joined with &. If loginData is null, loginData?.userId turns
        // into the text null, giving appId=null.
        postData = "phone=" + phoneNumber + "&pin=" + pin + "&uniqueDeviceKey=" +
                uniqueDeviceKey + "&appId=" + loginData?.userId + "&x-app-version=" +
                packageInfo.versionName + "&x-lang=" + epSharedPreferences.fromPreference("lang", "my") +
                "&x-device=" + Build.MODEL + "&x-sdk-version=" + Build.VERSION.SDK_INT.toString() +
                "&x-os=android"
        // Maps subtype to accountType: C gives 0, A gives 1, and anything else, including a null
        // subtype, gives 2. The !! requires saved login data; with none, onCreate throws here.
        val acType: String = if (loginData!!.subtype == "C") {
            "&accountType=0"
        } else if (loginData!!.subtype == "A") {
            "&accountType=1"
        } else {
            "&accountType=2"
        }
        postData += acType
        // The body ends with these two fields, e.g.
        // ...&x-os=android&accountType=0&requestUrl=/mobile/payment/topup for subtype C.
        postData += "&requestUrl=/mobile/payment/topup"

        // The clients below are attached after postUrl. This works because the load runs
        // asynchronously and its callbacks arrive after onCreate returns.
        findViewById<WebView>(R.id.wvBill).clearCache(true)
        findViewById<WebView>(R.id.wvBill).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.wvBill).postUrl(url, postData.toByteArray())

        findViewById<WebView>(R.id.wvBill).setWebChromeClient(object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {

                // Shows the bar again when a new load starts after an earlier one hid it. Because
                // 100 hides it, the bar is visible only while progress is below 100.
                if (newProgress < 100 && findViewById<ProgressBar>(R.id.pbLoading).visibility == View.GONE) {
                    findViewById<ProgressBar>(R.id.pbLoading).visibility = View.VISIBLE
                }

                findViewById<ProgressBar>(R.id.pbLoading).progress = newProgress
                if (newProgress == 100) {
                    findViewById<ProgressBar>(R.id.pbLoading).visibility = View.GONE
                }

            }
        })

        findViewById<WebView>(R.id.wvBill).setWebViewClient(object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (url.contains("easypaymmm://main")) {
                    intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(url)
                    finish()
                    try {
                        startActivity(intent)
                    } catch (a: ActivityNotFoundException) {
                        if (intent.resolveActivity(packageManager) != null) {
                            startActivity(intent)
                        }
                    }
                    return true
                }
                // Other links load in the same WebView, and returning true keeps the system from
                // opening them elsewhere.
                view.loadUrl(url)
                return true
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {


                // Below Lollipop this returns true without loading anything, which blocks the
                // navigation.
                return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (request?.url.toString().contains("easypaymmm://main")) {
                        intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse(request?.url.toString())
                        finish()
                        try {
                            startActivity(intent)
                        } catch (a: ActivityNotFoundException) {
                            if (intent.resolveActivity(packageManager) != null) {
                                startActivity(intent)
                            }
                        }
                        return true
                    }

                    view?.loadUrl(request?.url.toString())
                    true
                } else {
                    true
                }
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // This count is what decides whether back reposts or leaves.
                page++
            }

            override fun onReceivedError(
                    view: WebView?,
                    errorCode: Int,
                    description: String,
                    failingUrl: String
            ) {
                // The !! assumes a WebView is passed. This older error callback is the only error
                // hook this client overrides.
                showError(this@EloadActivity, errorCode, view!!)
            }
        })
    }

    /**
     * Hides the WebView and bar, then picks the text from errorCode. Host lookup gives
     * Connection/No Internet, timeout and connect errors keep the default Fail/Can't Connect, and
     * every other code gives Fail/UnKnown Error. For example, ERROR_TIMEOUT leaves the message as
     * Can't Connect With Server.
     */
    private fun showError(mContext: Context, errorCode: Int, view: WebView) {
        view.visibility = View.GONE
        findViewById<ProgressBar>(R.id.pbLoading).visibility = View.GONE

        var message = "Can't Connect With Server"
        var title = "Fail"

        if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
            message = "No Internet Connection or Sever Unavailable"
            title = "Connection"
        } else if (errorCode != WebViewClient.ERROR_TIMEOUT && errorCode != WebViewClient.ERROR_CONNECT) {
            message = "UnKnown Error"
        }
        // No dialog appears once the activity is finishing. The dialog can't be cancelled, so OK
        // is its only exit, and it closes the screen with RESULT_CANCELED.
        if (baseContext != null && !isFinishing) {
            AlertDialog.Builder(mContext)
                    .setMessage(message)
                    .setTitle(title)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(false)
                    .setPositiveButton(
                            "OK",
                            DialogInterface.OnClickListener
                            { _, _ ->
                                setResult(RESULT_CANCELED)
                                finish()
                            })
                    .show()
        }
    }

    /**
     * The Up arrow goes through onBackPressed, so it follows the same repost rule, and every item
     * returns true.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return true
    }


    override fun onBackPressed() {
        // After several page loads, going back reposts the start request instead of leaving
        if (page > 2) {
            page = 0
            findViewById<WebView>(R.id.wvBill).postUrl(url, postData.toByteArray())
        } else {
            super.onBackPressed()
        }
    }
}
