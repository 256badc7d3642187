/*
 * Loads whatever address arrives in the "URL" intent extra into a JavaScript-enabled WebView
 * placed under a toolbar with an up arrow. A progress bar follows the loading. Both the up arrow
 * and the back button close the screen instead of stepping back through the page history.
 */
package com.mm.easypay.mobilemoney.activities

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView

import androidx.appcompat.widget.Toolbar

import com.mm.easypay.mobilemoney.R
import com.mm.easypay.mobilemoney.utils.EasyPayPreferenceManager

import kotlinx.android.synthetic.main.activity_common_web_view.*

class CommonWebViewActivity : BaseActivity() {

    private var epSharedPreferences: EasyPayPreferenceManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_common_web_view)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val commonUrl = intent.getStringExtra("URL")

        webviewCommon.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                progressBarCommon.progress = newProgress
                // For example, 60 shows the bar and 100 hides it, and using >= also hides it for
                // any value above 100.
                progressBarCommon.visibility = if (newProgress >= 100) View.GONE else View.VISIBLE
            }
        }

        webviewCommon.settings.javaScriptEnabled = true
        webviewCommon.loadUrl(commonUrl)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Sends the up arrow through onBackPressed, so both paths end in the same finish().
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // Does not call super, so back never navigates the WebView's history; it always closes the
        // activity.
        finish()
    }


}
