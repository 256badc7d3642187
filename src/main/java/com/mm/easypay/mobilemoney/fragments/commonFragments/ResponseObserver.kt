package com.mm.easypay.mobilemoney.fragments.commonFragments

import android.view.View
import androidx.lifecycle.Observer
import com.mm.easypay.mobilemoney.activities.LoginActivity
import com.mm.easypay.mobilemoney.datas.XmlResponse
import com.mm.easypay.mobilemoney.networks.ApiResponse

/**
 * Handles the top-up sheet's add-favourite result by responseCode: "00" success, "1212" already
 * logged in, anything else shows the server message. A null payload is treated as a server error.
 */
class ResponseObserver (private val fragment: NewTouUpSlideShowFragment): Observer<ApiResponse<XmlResponse>> {
    override fun onChanged(response: ApiResponse<XmlResponse>) {
        val apiResponse = response.data
        if (apiResponse != null) {
            // The loading dialog is closed on every answer; the null branch closes transactionDialog
            // too.
            if (fragment.loadingDialog.isShowing) fragment.loadingDialog.dismiss()
            if (apiResponse.responseCode == "00") {
                fragment.dialog
                    .setText("OK", "no", response.data!!.responseMessage!!, false)
                fragment.dialog
                    .setPositiveButton(SuccessClickListener(this))
                // Guarded so a repeated emission does not call show() on a dialog that is already
                // visible.
                if (!fragment.dialog.isShowing) fragment.dialog.show()
            } else if (apiResponse.responseCode.equals("1212")) {
                // isOtpShowing is set before the choice, so it stays true even if the user picks
                // Cancel and goes to login.
                fragment.transactionDialog.dismiss()
                fragment.isOtpShowing = true
                fragment.dialog.setText("Ok", "Cancel", "Already Login", true)
                fragment.dialog
                    .setPositiveButton(AlreadyLoginClickListener(this))
                fragment.dialog
                    .setNegativeButton(View.OnClickListener {
                        fragment.dialog
                            .dismiss()
                        fragment.startActivity(LoginActivity.newIntent(fragment.mContext))
                    })
                fragment.dialog.show()
            } else if (apiResponse.responseCode == "101") {
                fragment.dialog
                    .setText("OK", "no", apiResponse.responseMessage!!, false)
                fragment.dialog
                    .setPositiveButton(View.OnClickListener {
                        fragment.dialog
                            .dismiss()
                    })
                if (!fragment.dialog.isShowing) fragment.dialog.show()

            } else {
                fragment.dialog
                    .setText("OK", "no", apiResponse.responseMessage!!, false)
                fragment.dialog
                    .setPositiveButton(View.OnClickListener {
                        fragment.dialog
                            .dismiss()
                    })
                if (!fragment.dialog.isShowing) fragment.dialog.show()
            }
        } else {
            if (fragment.loadingDialog.isShowing) fragment.loadingDialog.dismiss()
            fragment.transactionDialog.dismiss()
            fragment.dialog
                .setText("Ok", "Cancel", "Sever Error.Please Try Again Soon", false)
            fragment.dialog
                .setPositiveButton(View.OnClickListener {
                    fragment.dialog
                        .dismiss()
                })
            fragment.dialog.show()
        }
    }
    /**
     * On success the dialog and the sheet close, back to the home screen behind them.
     */
    class SuccessClickListener(private val observer: ResponseObserver): View.OnClickListener{
        override fun onClick(v: View?) {
            observer.fragment.dialog.dismiss()
            observer.fragment.dismiss()
        }

    }
    /**
     * "Already login": asks for an OTP to bind this device again, as the other sheets do.
     */
    class AlreadyLoginClickListener(private val observer: ResponseObserver): View.OnClickListener{
        override fun onClick(v: View?) {
            observer.fragment.dialog.dismiss()
            observer.fragment.alreadyLogin()
        }

    }
}
