/*
 * Turns each top-up API result into a new ConfirmDialog on the shared fragment, closing the
 * fragment's loading dialog in every branch. When the server sent data, the code picks the branch.
 * "200" records the top-up and transaction id. "1212" offers a retry through alreadyLogin or a
 * move to LoginActivity. Any other code shows the server description. Each data branch also
 * reports its outcome through FirebaseUtil. With no data, ErrorHandler turns the error, if
 * present, into the shown text.
 */
package com.mm.easypay.mobilemoney.fragments.commonFragments

import android.view.View

import androidx.lifecycle.Observer

import com.mm.easypay.mobilemoney.activities.LoginActivity
import com.mm.easypay.mobilemoney.components.ConfirmDialog
import com.mm.easypay.mobilemoney.datas.EpMpTopUpVO
import com.mm.easypay.mobilemoney.exception.ErrorHandler
import com.mm.easypay.mobilemoney.networks.ApiResponse
import com.mm.easypay.mobilemoney.utils.AppConstant
import com.mm.easypay.mobilemoney.utils.FirebaseUtil

class TopUpResponseObserver(private val fragment: NewTouUpSlideShowFragment):Observer<ApiResponse<EpMpTopUpVO>> {
    override fun onChanged(response: ApiResponse<EpMpTopUpVO>?) {
        if (response!!.data != null){
            // A fresh dialog per emission; the button handlers read fragment.dialog when clicked,
            // so they close this one unless a later emission has replaced it.
            fragment.dialog = ConfirmDialog(fragment.mContext)
            // A missing code is no success; it falls through to the failure branch.
            if (response.data!!.code == "200") {

                if (fragment.loadingDialog.isShowing)
                    fragment.loadingDialog.dismiss()

                // Stores the success time, number and amount under these keys only on code "200".
                fragment.epSharedPreferences.toPreference(
                    "ooredooTimestamp",
                    System.currentTimeMillis()
                )
                fragment.epSharedPreferences.toPreference(AppConstant.OOREDOO_TONUMBER, fragment.toNumber)
                fragment.epSharedPreferences.toPreference(AppConstant.OOREDOO_AMOUNT, fragment.topUpAmount)

                FirebaseUtil(fragment.mContext).FirebaseReport(
                    fragment.topUpAmount,
                    "success",
                    fragment.firebaseType
                )

                // A null transaction id is stored as an empty string, so tranxNum is not left null
                // after a success.
                fragment.tranxNum =  response.data!!.transactionId?: ""

                // For example, description "Top up done" and amount 1000 give "Top up done\n
                // Transaction amount = 1000kyats", with no space before kyats.
                val responseMessage = response.data!!.description + "\n Transaction amount = " +
                        response.data!!.amount + "kyats"

                fragment.dialog.setText("OK", "no", responseMessage, false)

                // DismissListener only closes the dialog, so a success offers no follow-up action.
                fragment.dialog.setPositiveButton(DismissListener(fragment))

                if (!fragment.dialog.isShowing)
                    fragment.dialog.show()

            } else if (response.data!!.code.equals("1212")) {

                if (fragment.loadingDialog.isShowing)
                    fragment.loadingDialog.dismiss()

                FirebaseUtil(fragment.mContext).FirebaseReport(
                    fragment.topUpAmount,
                    "Already Login",
                    fragment.firebaseType
                )

                fragment.dialog.setText("Ok", "Cancel", "Already login", true)
                // Positive hands back to alreadyLogin and negative starts LoginActivity; each
                // closes the dialog first, the same order AlreadyLoginListener uses.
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

                // A failure without a description reports and shows the server-error text.
                val description = response.data!!.description ?: "Sever Error.Please Try Again Soon"
                // The report and the dialog text use the same description, so the fallback text is
                // what gets reported when the server sent none.
                FirebaseUtil(fragment.mContext).FirebaseReport(
                    fragment.topUpAmount,
                    description,
                    fragment.firebaseType
                )

                fragment.dialog.setText("OK", "no", description, false)
                fragment.dialog.setPositiveButton(view = View.OnClickListener { fragment.dialog.dismiss() })
                if (!fragment.dialog.isShowing)
                    fragment.dialog.show()
            }
        }else{

            // Without data there is no Firebase report; only the error message is shown.
            if (fragment.loadingDialog.isShowing)
                fragment.loadingDialog.dismiss()

            val error = response.error
            // ErrorHandler turns the error into user text; with no error the value stays null.
            val errorMessage =  if (error!=null) {
                ErrorHandler(fragment.mContext).getErrorMessage(error)
            } else null

            fragment.dialog = ConfirmDialog(fragment.mContext)
            fragment.dialog.setText("OK", "no", errorMessage.toString(), false)
            fragment.dialog.setPositiveButton(view = View.OnClickListener { fragment.dialog.dismiss() })

            // The guard checks the dialog just assigned above.
            if (!fragment.dialog.isShowing)
                fragment.dialog.show()

        }
    }
}
