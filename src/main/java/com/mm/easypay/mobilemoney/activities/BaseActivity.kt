/*
 * Base screen for subclasses: it applies the stored language, calls EasyPayModel's
 * logoutTimerStart, and runs a one-time-password re-login flow through LoginViewModel.
 * alreadyLogin asks the view model to send a code to the stored phone number. The otp observer
 * takes the auth value out of the reply and opens OtpDialog. Submitting that dialog calls
 * callVerOtp with the phone number, auth value and typed code. The verOtpResponse observer then
 * relaunches this activity on code "00", or shows the error and reopens the dialog. These steps
 * share phNumber, otpAuth and confirmDialog, and onCreate must run before alreadyLogin.
 */
package com.mm.easypay.mobilemoney.activities

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.mm.easypay.mobilemoney.R
import com.mm.easypay.mobilemoney.components.ConfirmDialog
import com.mm.easypay.mobilemoney.components.OtpDialog
import com.mm.easypay.mobilemoney.datas.EasyPayModel
import com.mm.easypay.mobilemoney.utils.ConfigUtil
import com.mm.easypay.mobilemoney.utils.EasyPayPreferenceManager
import com.mm.easypay.mobilemoney.viewmodels.LoginViewModel
import com.mukesh.OtpView

open class BaseActivity : AppCompatActivity() {
    private lateinit var loginViewModel: LoginViewModel
    private lateinit var phNumber: String
    /**
     * Holds this starting value until getOtpAuth replaces it with the part taken from a "00" send
     * reply.
     */
    private var otpAuth = "0000"
    lateinit var confirmDialog: ConfirmDialog
    private lateinit var otpDialog: OtpDialog
    private var otp = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Assigned first because the next line and the later methods all read preferences through
        // this lateinit field.
        epSharedPreferences = EasyPayPreferenceManager(this)
        val lang = epSharedPreferences.fromPreference("lang", "my")
        EasyPayModel.getInstance().logoutTimerStart(this)
        ConfigUtil(this).updateLangConfig(lang)

        loginViewModel =
            ViewModelProviders.of(this).get(LoginViewModel::class.java)

        // The observers are registered once here with this activity as lifecycle owner, so replies
        // to alreadyLogin and to OTP submission reach them.
        observeAlreadyLogin()

    }

    /**
     * Runs on every touch or key event, so logoutTimerStart is called again each time the user
     * interacts.
     */
    override fun onUserInteraction() {
        EasyPayModel.getInstance().logoutTimerStart(this)
        super.onUserInteraction()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }

    /**
     * Requires onCreate to have run. It also sets phNumber, which showOtpDialog later sends for
     * verification; if no number is saved, the empty default is sent.
     */
    fun alreadyLogin() {
        phNumber = epSharedPreferences.fromPreference("phNumber", "")
        loginViewModel.callSendOtp(phNumber)
    }


    private fun observeAlreadyLogin() {
        loginViewModel.otp!!.observe(
            this,
            Observer { result ->
                if (result.data != null) {
                    // A replacement dialog is built for each reply with data, while the null-data
                    // branch reuses the existing one.
                    confirmDialog = ConfirmDialog(this)
                    if (result.data!!.responseCode == "00") {
                        getOtpAuth(result.data!!.responseMessage!!)
                        confirmDialog.setText("Ok", "Cancel", "Otp Sent", false)
                        confirmDialog.setPositiveButton {
                            confirmDialog.dismiss()
                            showOtpDialog()
                        }
                        confirmDialog.show()
                    } else {
                        confirmDialog.setText(
                            "Ok",
                            "Cancel",
                            result.data!!.responseMessage!!,
                            false
                        )
                        confirmDialog.setPositiveButton {
                            confirmDialog.dismiss()
                        }
                        if (!confirmDialog.isShowing) {
                            confirmDialog.show()
                        }
                    }
                } else {
                    // confirmDialog is lateinit and is only set by an earlier reply that carried
                    // data, so it may still be unassigned here.
                    if (!::confirmDialog.isInitialized) {
                        confirmDialog = ConfirmDialog(this)
                    }
                    confirmDialog.setText(
                        "Ok",
                        "Cancel",
                        "Sever Error. Please try again later.",
                        false
                    )
                    confirmDialog.setPositiveButton {
                        confirmDialog.dismiss()
                    }
                    if (!confirmDialog.isShowing) {
                        confirmDialog.show()
                    }
                }
            })


        loginViewModel.verOtpResponse!!.observe(
            this,
            Observer { result ->
                if (result.data != null) {
                    confirmDialog = ConfirmDialog(this)
                    if (result.data!!.responseCode == "00") {
                        confirmDialog.dismiss()
                        // Relaunches the same intent after finish; with both
                        // overridePendingTransition(0, 0) calls the screen reloads with no visible
                        // animation.
                        val intent = intent
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                        finish()
                        overridePendingTransition(0, 0)
                        startActivity(intent)
                        overridePendingTransition(0, 0)

                    } else {
                        confirmDialog.setText(
                            "Ok",
                            "Cancel",
                            result.data!!.responseMessage!!,
                            false
                        )
                        confirmDialog.setPositiveButton {
                            confirmDialog.dismiss()
                            // A rejected code reopens the OTP dialog after OK, so the user can
                            // retry with the same phNumber and otpAuth.
                            showOtpDialog()
                        }
                        if (!confirmDialog.isShowing) {
                            confirmDialog.show()
                        }
                    }
                } else {
                    if (!::confirmDialog.isInitialized) {
                        confirmDialog = ConfirmDialog(this)
                    }
                    confirmDialog.setText(
                        "Ok",
                        "Cancel",
                        "Sever Error.Please Try Again Soon",
                        false
                    )
                    confirmDialog.setPositiveButton {
                        confirmDialog.dismiss()
                    }
                    if (!confirmDialog.isShowing) {
                        confirmDialog.show()
                    }
                }
            }
        )

    }


    /**
     * Keeps the text after the first " - ", for example "x - y" gives "y". The message must
     * contain that separator.
     */
    fun getOtpAuth(responseMessage: String) {
        val response = responseMessage.split(" - ")
        otpAuth = response[1]
    }

    fun showOtpDialog() {
        otpDialog = OtpDialog(this)
        otpDialog.setPositiveButton {
            // The code is read before the clear on the next lines, so the value sent is the one
            // the user typed.
            otp = otpDialog.findViewById<OtpView>(R.id.etOtp).text.toString()
            loginViewModel.callVerOtp(phNumber, otpAuth, otp)
            otpDialog.findViewById<OtpView>(R.id.etOtp).text?.clear()
            otpDialog.dismiss()
        }
        // Cancelling closes both the dialog and the activity.
        otpDialog.setNegativeButton {
            otpDialog.dismiss()
            finish()
        }
        otpDialog.show()
    }

    /**
     * Any stored value other than "en", including the default "my", is returned as "mm".
     */
    fun getCurrentLangForEpmp(): String {
        var lang = epSharedPreferences.fromPreference("lang", "my")
        lang = if (lang != "en") {
            "mm"
        } else {
            "en"
        }
        return lang
    }

    private lateinit var epSharedPreferences: EasyPayPreferenceManager
}
