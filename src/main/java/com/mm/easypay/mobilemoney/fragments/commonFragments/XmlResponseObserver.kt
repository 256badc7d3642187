/*
 * Turns each XmlResponse result into a fresh ConfirmDialog on the fragment, closing its loading
 * dialog in every branch. "00" reports success and keeps the transaction id. For user type "C" it
 * also shows a favourite option wired to addToFav. "1212" offers alreadyLogin or LoginActivity,
 * and any other code reports and shows the server's responseMessage. Unlike the top-up path,
 * success writes nothing to shared preferences. Missing data shows the ErrorHandler message
 * without a Firebase report.
 */
package com.mm.easypay.mobilemoney.fragments.commonFragments

import android.view.View

import androidx.lifecycle.Observer

import com.mm.easypay.mobilemoney.activities.LoginActivity
import com.mm.easypay.mobilemoney.components.ConfirmDialog
import com.mm.easypay.mobilemoney.datas.XmlResponse
import com.mm.easypay.mobilemoney.exception.ErrorHandler
import com.mm.easypay.mobilemoney.networks.ApiResponse
import com.mm.easypay.mobilemoney.utils.FirebaseUtil

class XmlResponseObserver(private val fragment: NewTouUpSlideShowFragment) :Observer<ApiResponse<XmlResponse>> {
    override fun onChanged(response: ApiResponse<XmlResponse>?) {
        if (response!!.data != null){
            // Replaced on every data emission; the click handlers below read fragment.dialog at
            // click time.
            fragment.dialog = ConfirmDialog(fragment.mContext)
            // With equals, a null responseCode matches neither "00" nor "1212" and falls to the
            // failure branch.
            if (response.data!!.responseCode.equals("00")) {

                if (fragment.loadingDialog.isShowing)
                    fragment.loadingDialog.dismiss()

                FirebaseUtil(fragment.mContext).FirebaseReport(
                    fragment.topUpAmount,
                    "success",
                    fragment.firebaseType
                )

                // A null transaction id becomes an empty string.
                fragment.tranxNum =  response.data!!.transactionId?: ""

                val responseMessage = response.data!!.responseMessage!!

                fragment.dialog.setText("OK", "no", responseMessage, false)

                // The fav handler below is set for every user type; only "C" gets
                // isHasFavourite(true).
                if (fragment.userType == "C")
                    fragment.dialog.isHasFavourite(true)

                fragment.dialog.setPositiveButton {
                    fragment.dialog.dismiss()
                }

                // The handler only calls addToFav; it does not dismiss the dialog itself.
                fragment.dialog.setFavButton { fragment.addToFav() }

                if (!fragment.dialog.isShowing)
                    fragment.dialog.show()

            } else if (response.data!!.responseCode.equals("1212")) {

                if (fragment.loadingDialog.isShowing)
                    fragment.loadingDialog.dismiss()

                FirebaseUtil(fragment.mContext).FirebaseReport(
                    fragment.topUpAmount,
                    "Already Login",
                    fragment.firebaseType
                )

                fragment.dialog.setText("Ok", "Cancel", "Already login", true)
                // Positive closes and hands back to alreadyLogin; negative closes and opens
                // LoginActivity.
                fragment.dialog.setPositiveButton {
                    fragment.dialog.dismiss()
                    fragment.alreadyLogin()
                }
                fragment.dialog.setNegativeButton {
                    fragment.dialog.dismiss()
                    fragment.startActivity(LoginActivity.newIntent(fragment.mContext))
                }

                if (!fragment.dialog.isShowing)
                    fragment.dialog.show()

            } else {
                if (fragment.loadingDialog.isShowing)
                    fragment.loadingDialog.dismiss()

                // Unlike the top-up observer there is no fallback text; the server's
                // responseMessage is reported and shown as it is.
                FirebaseUtil(fragment.mContext).FirebaseReport(
                    fragment.topUpAmount,
                    response.data!!.responseMessage!!,
                    fragment.firebaseType
                )

                fragment.dialog.setText("OK", "no", response.data!!.responseMessage!!, false)
                fragment.dialog.setPositiveButton(view = View.OnClickListener { fragment.dialog.dismiss() })
                if (!fragment.dialog.isShowing)
                    fragment.dialog.show()
            }
        }else{

            // No data: the error, if any, becomes text via ErrorHandler, and nothing goes to
            // Firebase.
            if (fragment.loadingDialog.isShowing)
                fragment.loadingDialog.dismiss()

            val error = response.error
            val errorMessage =  if (error!=null) {
                ErrorHandler(fragment.mContext).getErrorMessage(error)
            } else null

            fragment.dialog = ConfirmDialog(fragment.mContext)
            fragment.dialog.setText("OK", "no", errorMessage.toString(), false)
            fragment.dialog.setPositiveButton(view = View.OnClickListener { fragment.dialog.dismiss() })
            if (!fragment.dialog.isShowing)
                fragment.dialog.show()

        }


    }
}
