/*
 * Shows the voucher transfer layout and does nothing beyond setting that content view.
 */
package com.mm.easypay.mobilemoney.activities

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.mm.easypay.mobilemoney.R

class VoucherTransferActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_voucher_transfer)
    }
}
