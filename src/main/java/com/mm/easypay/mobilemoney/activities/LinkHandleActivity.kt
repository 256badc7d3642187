/*
 * Loads a link passed in the "web_url" extra into a WebView with JavaScript on, file access off
 * and the cache cleared, but only when the link is http or https.
 */
package com.mm.easypay.mobilemoney.activities

import android.net.Uri
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.mm.easypay.mobilemoney.R

import kotlinx.android.synthetic.main.activity_link_handle.*

class LinkHandleActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_link_handle)

        val  url = intent.getStringExtra("web_url")

        linkHandleWebView.settings.javaScriptEnabled = true
        linkHandleWebView.settings.allowFileAccess = false
        linkHandleWebView.clearCache(true)
        if (isWebUrl(url)) {
            linkHandleWebView.loadUrl(url)
        }
    }

    private fun isWebUrl(url: String?): Boolean {
        if (url == null) return false
        val scheme = Uri.parse(url).scheme?.toLowerCase() ?: return false
        return scheme == "http" || scheme == "https"
    }
}
