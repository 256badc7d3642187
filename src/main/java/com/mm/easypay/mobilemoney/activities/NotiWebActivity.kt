/*
 * Opens a link taken from the launching Intent in a WebView, under a toolbar titled "Message", and
 * shows a progress bar while the page loads. newIntent stores the link under the "link" key and
 * onCreate loads it. JavaScript is enabled, and the cache is cleared before loading.
 */
package com.mm.easypay.mobilemoney.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ProgressBar

import androidx.appcompat.widget.Toolbar

import com.mm.easypay.mobilemoney.R

import kotlinx.android.synthetic.main.activity_bill.*

class NotiWebActivity : BaseActivity() {

    private var url = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bill)

        // The toolbar must be installed as the action bar before supportActionBar is read,
        // otherwise that property is null.
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayShowTitleEnabled(false)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
        }
        toolbarTitle.text = "Message"
        // Passing true also removes the WebView's disk-cached files, not only the in-memory cache.
        wvBill.clearCache(true)
        wvBill.settings.javaScriptEnabled = true
        wvBill.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // The bar is made visible again only when it is currently gone. For example,
                // progress 30 after a finished load shows it, and progress 100 hides it.
                if (newProgress < 100 && pbLoading.visibility == ProgressBar.GONE) {
                    pbLoading.visibility = ProgressBar.VISIBLE

                }
                pbLoading.progress = newProgress
                if (newProgress == 100) {
                    pbLoading.visibility = ProgressBar.GONE
                }
            }
        }
        // Reads the "link" key written by newIntent.
        wvBill.loadUrl(intent.getStringExtra("link"))

    }

    companion object {
        fun newIntent(
            context: Context,
            link: String?
        ): Intent {
            val intent = Intent(context, NotiWebActivity::class.java)
            intent.putExtra("link", link)
            return intent
        }
    }
}
