/*
 * Opens a WebView that signs the user in by POSTing a form built from stored preferences and login
 * data, then lets them browse the server's pages inside this activity. onCreate reads the
 * preferences, builds the form body and starts the POST. It then installs the clients that drive
 * the progress bar, the error dialog and link routing. Links with the easypaymmm scheme close this
 * screen and go to the system as a view intent, while other links stay in the same WebView. page
 * counts finished loads and, together with ifBill, decides whether Back reposts the form or
 * leaves.
 */
package com.mm.easypay.mobilemoney.activities

import android.app.Activity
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

import kotlinx.android.synthetic.main.activity_bill.*
import com.mm.easypay.mobilemoney.utils.AppConstant

class UserWebViewActivity : BaseActivity() {
    /**
     * Number of page loads finished since the form was last posted; onBackPressed compares it with
     * 2.
     */
    private var page = 0
    private var ifBill = false
    private var url: String = ""
    /**
     * Form body in key=value&key=value form, built once in onCreate and reused whenever Back
     * reposts it.
     */
    var postData: String = ""
    private var loginData: LoginResponse? = null
    private lateinit var epSharedPreferences: EasyPayPreferenceManager
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bill)
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayShowTitleEnabled(false)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
        }
        if (intent.hasExtra("header")) {
            toolbarTitle.text = intent.getStringExtra("header")
        }
        epSharedPreferences = EasyPayPreferenceManager(this)
        // Login data is parsed only when a non-empty JSON string is stored; otherwise loginData
        // stays null and appId in the form below is written as the text null.
        if (epSharedPreferences.fromPreference("loginData", "") != "") {
            val loginDataJson =
                epSharedPreferences.fromPreference("loginData", "")
            loginData = Gson().fromJson(loginDataJson, LoginResponse::class.java)
        }
        val phNumber = epSharedPreferences.fromPreference("phNumber", "")
        val deviceId = epSharedPreferences.fromPreference("uniqueDeviceKey", "")
        // Read only for versionName, which is sent as x-app-version.
        val info = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
        val pin = epSharedPreferences.fromPreference("pin", "")
        url = AppConstant.serverUrl("http://203.0.113.10:8381/epmp-middleware/ep-authenticate")
        postData = "phone=$phNumber&pin=$pin&uniqueDeviceKey=$deviceId&appId=${loginData?.userId}" +
                "&x-app-version=${info.versionName}&x-lang=${getCurrentLangForEpmp()}&x-device=${Build.MODEL}" +
                "&x-sdk-version=${Build.VERSION.SDK_INT}&x-os=android&accountType=0"
        if (intent.hasExtra("link")) {
            // The link extra is appended with no separator, so a link that adds fields must start
            // with its own &; for example, &type=bill gives ...&accountType=0&type=bill.
            postData += "${intent.getStringExtra("link")}"
        }
        // Cache is cleared before the first load so stored pages from earlier loads are not
        // reused.
        wvBill.clearCache(true)
        wvBill.settings.javaScriptEnabled = true
        wvBill.postUrl(url, postData.toByteArray())
        wvBill.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // The bar reappears whenever a new load reports under 100 while it is hidden, such
                // as after a link click on a finished page, and it is hidden again at 100.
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
            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                // Uses the older errorCode callback; view is asserted non-null before showError
                // hides it.
                showError(this@UserWebViewActivity, errorCode, view!!)
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (url.contains("easypaymmm://main")) {
                    // Assigning intent replaces the activity's own intent through setIntent; the
                    // new intent carries the link as data and, for bill history links, a reqType
                    // extra.
                    intent = Intent(Intent.ACTION_VIEW)
                    if (url.contains("bill_history"))
                        intent.putExtra("reqType", "billHistory")
                    intent.data = Uri.parse(url)
                    // finish() runs before startActivity, so this screen closes even when no app
                    // handles the link.
                    finish()
                    try {
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        // After ActivityNotFoundException the start is retried only when
                        // resolveActivity finds a handler; otherwise the link is dropped.
                        if (intent.resolveActivity(packageManager) != null) {
                            startActivity(intent)
                        }
                    }
                    return true
                } else {
                    // Every other link loads in this WebView, and returning true keeps the system
                    // from opening it elsewhere.
                    view.loadUrl(url)
                    return true
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // Below Lollipop this overload ignores the request and still returns true, so the
                // link is not loaded.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if ((request?.url.toString()).contains("easypaymmm://")) {
                        intent = Intent(Intent.ACTION_VIEW)
                        if ((request?.url.toString()).contains("bill_history"))
                            intent.putExtra("reqType", "billHistory")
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
                        return true
                    }
                }

                return true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Counts every finished load, so page grows with each link followed after the
                // POST.
                page++
            }
        }
    }
    /**
     * Hides the WebView and progress bar, then maps the error code to a title and message: a
     * timeout or connect failure gives Fail, a host lookup failure gives Connection, and any other
     * code gives Fail with an unknown-error message.
     */
    private fun showError(
        mContext: Context,
        errorCode: Int,
        view: WebView
    ) {
        var err = ""
        var errorTitle = ""
        view.visibility = View.GONE
        pbLoading.visibility = View.GONE
        when (errorCode) {
            WebViewClient.ERROR_TIMEOUT, WebViewClient.ERROR_CONNECT -> {
                err = "Can't Connect With Server"
                errorTitle = "Fail"
            }
            WebViewClient.ERROR_HOST_LOOKUP -> {
                err = "No Internet Connection or Sever Unavailable"
                errorTitle = "Connection"
            }
            else -> {
                err = "UnKnown Error"
                errorTitle = "Fail"
            }
        }
        // The dialog is skipped once the activity is finishing, for example after a scheme link
        // has already called finish().
        if (baseContext != null && !isFinishing) {
            AlertDialog.Builder(
                mContext
            )
                .setMessage(err)
                .setTitle(errorTitle)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setCancelable(false)
                .setPositiveButton(
                    "OK"
                ) { _: DialogInterface?, _: Int ->
                    setResult(Activity.RESULT_CANCELED)
                    // The dialog can only be closed with OK, which returns RESULT_CANCELED to the
                    // caller and closes the screen.
                    finish()
                }
                .show()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The toolbar up arrow uses the same Back logic, and every menu item is reported as
            // handled because true is returned for all of them.
            onBackPressed()
        }
        return true
    }
    override fun onBackPressed() {
        // Reposting needs both more than two finished loads and ifBill; otherwise Back leaves
        // normally.
        if (page > 2 && ifBill) {
            // Go back to the start page by posting the login form again
            page = 0
            wvBill.postUrl(url, postData.toByteArray())
        } else {
            super.onBackPressed()
        }
    }

    companion object {
        /**
         * Builds the launch intent: link becomes the suffix appended to postData and header
         * becomes the toolbar title, both read back in onCreate.
         */
        fun newIntent(context: Context, link: String, header: String): Intent {
            val intent = Intent(context, UserWebViewActivity::class.java)
            intent.putExtra("link", link)
            intent.putExtra("header", header)
            return intent
        }
    }
}
