/*
 * Logs Firebase Analytics events whose event name is the transferType argument. FirebaseReport
 * attaches amount and status. OtcReport and RedeemReport have identical bodies and attach only
 * status. Firebase drops events whose names break its naming rules.
 */
package com.mm.easypay.mobilemoney.utils

import android.content.Context
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics

class FirebaseUtil(mContext: Context) {

    private val firebaseAnalytics = FirebaseAnalytics.getInstance(mContext)

    fun FirebaseReport(amount: String, status: String, transferType: String) {
        val bundle = Bundle()
        bundle.putString("amount", amount)
        bundle.putString("status", status)
        firebaseAnalytics.logEvent(transferType, bundle)
    }

    fun OtcReport(status: String, transferType: String) {
        val bundle = Bundle()
        bundle.putString("status", status)
        firebaseAnalytics.logEvent(transferType, bundle)
    }

    fun RedeemReport(status: String, transferType: String) {
        val bundle = Bundle()
        bundle.putString("status", status)
        firebaseAnalytics.logEvent(transferType, bundle)
    }
}
