/*
 * Shows the FAQ page for the signed-in user in a WebView. It picks customer or agent content from
 * the saved login's subtype and the language from getCurrentLangForEpmp. onCreate sets up the
 * toolbar and title, decodes the saved login data, builds a GET url and loads it. It then attaches
 * a WebChromeClient that drives pbLoading and a WebViewClient that keeps ordinary links in the
 * WebView. That client hands easypaymmm links to the system as a VIEW intent, tagged
 * reqType=billHistory when the link mentions bill_history, finishes the screen, and sends load
 * errors to showError. There is no page counter or back override here.
 */
package com.mm.easypay.mobilemoney.activities

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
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
import androidx.appcompat.widget.Toolbar

import com.google.gson.Gson
import com.mm.easypay.mobilemoney.R
import com.mm.easypay.mobilemoney.datas.LoginResponse
import com.mm.easypay.mobilemoney.utils.EasyPayPreferenceManager

import org.mmtextview.components.MMTextView
import com.mm.easypay.mobilemoney.utils.AppConstant

class FAQWebViewActivity : BaseActivity() {

    private lateinit var epSharedPreferences: EasyPayPreferenceManager
    private var loginData: LoginResponse? = null
    private var url: String = ""
    /**
     * The customer default is always replaced in onCreate before the url is built.
     */
    private var userType: String = "customer"

    companion object {

        fun newIntent(context: Context): Intent {
            return Intent(context, FAQWebViewActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bill)
        // The layout's toolbar becomes the action bar before supportActionBar is used. Its own
        // title is hidden because toolbarTitle shows the FAQ string.
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        if (supportActionBar != null) {
            supportActionBar!!.setDisplayShowTitleEnabled(false)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
        }
        findViewById<MMTextView>(R.id.toolbarTitle).text = getString(R.string.faq)

        epSharedPreferences = EasyPayPreferenceManager(this)
        // loginData is decoded only when a non-empty string is stored; otherwise it stays null.
        if (epSharedPreferences.fromPreference("loginData", "") != "") {
            val loginDataJson = epSharedPreferences.fromPreference("loginData", "")
            loginData = Gson().fromJson(loginDataJson, LoginResponse::class.java)
        }
        // C gives customer and every other subtype gives agent. The !! requires saved login data;
        // with none, onCreate throws here.
        userType = if (loginData!!.subtype == "C") {
            "customer"
        } else {
            "agent"
        }
        // Language and user type go in as query parameters; for example, subtype A yields
        // type=agent.
        url = AppConstant.serverUrl("http://203.0.113.10:8381/epmp-middleware/faq?lang=" + getCurrentLangForEpmp() + "&type=" + userType)

        findViewById<WebView>(R.id.wvBill).clearCache(true)
        findViewById<WebView>(R.id.wvBill).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.wvBill).loadUrl(url)

        findViewById<WebView>(R.id.wvBill).setWebChromeClient(object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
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
                    // Only links containing bill_history get the reqType extra; other handed-off
                    // links go out without it.
                    if (url.contains("bill_history")) {
                        intent.putExtra("reqType", "billHistory")
                    }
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
                // Other links stay in this WebView, and returning true keeps them from opening
                // elsewhere.
                view.loadUrl(url)
                return true
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {


                return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (request?.url.toString().contains("easypaymmm://")) {
                        intent = Intent(Intent.ACTION_VIEW)
                        if (request?.url.toString().contains("bill_history")) {
                            intent.putExtra("reqType", "billHistory")
                        }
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

            override fun onReceivedError(
                    view: WebView?,
                    errorCode: Int,
                    description: String,
                    failingUrl: String
            ) {
                // The !! assumes a WebView is passed; any reported error hides the page and shows
                // the dialog.
                showError(this@FAQWebViewActivity, errorCode, view!!)
            }
        })
    }

    /**
     * Uses the same mapping as the top-up screen. For example, ERROR_HOST_LOOKUP gives the title
     * Connection with the no-internet message, and ERROR_CONNECT keeps Fail/Can't Connect With
     * Server.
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
        // The dialog is skipped while finishing. Because it can't be cancelled, OK is its only
        // exit, and it ends the screen with RESULT_CANCELED.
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
     * The Up arrow is routed to onBackPressed, and true is returned for every item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return true
    }

}
