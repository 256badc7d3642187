package com.mm.easypay.mobilemoney.fragments.commonFragments

import android.view.View
import androidx.lifecycle.Observer
import com.google.gson.Gson
import com.mm.easypay.mobilemoney.activities.LoginActivity
import com.mm.easypay.mobilemoney.activities.MainActivity
import com.mm.easypay.mobilemoney.components.ConfirmDialog
import com.mm.easypay.mobilemoney.datas.OtpPOJO
import com.mm.easypay.mobilemoney.datas.UserDetail
import com.mm.easypay.mobilemoney.datas.XmlRequest
import com.mm.easypay.mobilemoney.datas.XmlResponse
import com.mm.easypay.mobilemoney.networks.ApiResponse
import java.util.Collections

/**
 * Handles the top-up result by responseCode: "00" success, "1212" already logged in, anything else
 * shows the server message. A null payload is treated as a server error.
 */
class ResponseObserver (private val fragment: NewTouUpSlideShowFragment): Observer<ApiResponse<XmlResponse>> {
    override fun onChanged(response: ApiResponse<XmlResponse>) {
        val apiResponse = response.data
        if (apiResponse != null) {
            // The loading dialog is closed only when a payload arrived; the null branch closes
            // transactionDialog instead.
            if (fragment.loadingDialog.isShowing) fragment.loadingDialog.dismiss()
            if (apiResponse.responseCode == "00") {
                val dialog: ConfirmDialog = fragment.dialog
                dialog
                    .setText("OK", "no", response.data!!.responseMessage!!, false)
                fragment.dialog
                    .setPositiveButton(ResponseClickListener1(this))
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
                    .setPositiveButton(ResponseClickListener2(this))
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
     * On success, non-agents are sent to Home first, then to history. The last loadFragment flag
     * is the isAgent value.
     */
    class ResponseClickListener1(private val observer: ResponseObserver): View.OnClickListener{
        override fun onClick(v: View?) {
            observer.fragment.dialog.dismiss()
            // mContext must be a MainActivity, or these casts throw ClassCastException.
            if (!observer.fragment.isAgent) (observer.fragment.mContext as MainActivity).loadFragment(
                HomeFragment.newInstance()
            )
            // Adds any existing TouchUpHistoryFragment to the shared history list before a new one
            // is loaded.
            Collections.addAll(MainActivity.touchUpHistoryList,
                (observer.fragment.mContext as MainActivity).findFragment(
                    TouchUpHistoryFragment::class.java
                ))
            if (!observer.fragment.isAgent)
            (observer.fragment.mContext as MainActivity).loadFragment(
                TouchUpHistoryFragment.newInstance(), true, false
            )
            else (observer.fragment.mContext as MainActivity).loadFragment(
                TouchUpHistoryFragment.newInstance(), true, true
            )

        }

    }
    class ResponseClickListener2(private val observer: ResponseObserver): View.OnClickListener{
        override fun onClick(v: View?) {
            observer.fragment.dialog.dismiss()
            // Asks for a new OTP from the request saved as JSON under "xmlRequest". The result is
            // observed on viewLifecycleOwner, so delivery stops when the view is destroyed.
            observer.fragment.touchupOtpViewModel.touchUpOtp(
                OtpPOJO(
                    UserDetail.getOtpForLoginPOJO(
                        Gson().fromJson(
                            observer.fragment.getString("xmlRequest"),
                            XmlRequest::class.java
                        )
                    ), true
                )
            ).observe(observer.fragment.viewLifecycleOwner, observer.fragment.touchUpOtpResponseObserver)
        }

    }
}
