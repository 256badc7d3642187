/*
 * Keeps a balance view current on every resume. When a balance reply carries code 1212, it runs a
 * confirm, send-OTP and verify-OTP flow. onAttach stores the context, and onActivityCreated builds
 * both view models, the analytics instance and the balance observer. onResume then reads the saved
 * credentials and triggers the balance and advertisement calls. alreadyLogin, getOtpAuth and
 * showOtpDialog share phNumber, otpAuth, the dialog field and isOtpShowing; that flag keeps
 * balance replies off the screen while the flow runs. stringToArray turns mini statement text into
 * MiniStatementVO rows.
 */
package com.mm.easypay.mobilemoney.fragments.BaseFragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.mm.easypay.mobilemoney.R
import com.mm.easypay.mobilemoney.activities.LoginActivity
import com.mm.easypay.mobilemoney.activities.MainActivity
import com.mm.easypay.mobilemoney.components.ConfirmDialog
import com.mm.easypay.mobilemoney.components.OtpDialog
import com.mm.easypay.mobilemoney.datas.AdvertisementVO
import com.mm.easypay.mobilemoney.datas.EasyPayModel
import com.mm.easypay.mobilemoney.datas.LoginResponse
import com.mm.easypay.mobilemoney.datas.MiniStatementVO
import com.mm.easypay.mobilemoney.datas.XmlResponse
import com.mm.easypay.mobilemoney.utils.EasyPayPreferenceManager
import com.mm.easypay.mobilemoney.viewmodels.LoginViewModel
import com.mm.easypay.mobilemoney.viewmodels.MainViewModel
import com.mukesh.OtpView

import org.mmtextview.components.MMTextView

open class BaseFragment : Fragment() {
    /**
     * Replaced on every balance emission, even while isOtpShowing keeps the text view from being
     * updated.
     */
    var responseBalanceData: XmlResponse? = null
    var loginData: LoginResponse? = null
    var mAdvertisementList: List<AdvertisementVO> = listOf()
    var isSlideShow: Boolean = false
    lateinit var mFirebaseAnalytics: FirebaseAnalytics
    /**
     * Set true by alreadyLogin and back to false on cancel, on a null send-OTP reply or on any
     * verify reply.
     */
    var isOtpShowing: Boolean = false
    /**
     * Reassigned at each step of the OTP flow; alreadyLogin always sets it before either observer
     * can run, so the null-data branches reuse the dialog created there.
     */
    private lateinit var dialog: ConfirmDialog
    lateinit var viewModel: MainViewModel

    private lateinit var epSharedPreferences: EasyPayPreferenceManager
    private lateinit var loginViewModel: LoginViewModel
    private lateinit var otpDialog: OtpDialog
    /**
     * Set only in callBalance; alreadyLogin sends it, so callBalance must have run first, which
     * onResume ensures.
     */
    private lateinit var phNumber: String
    private lateinit var pin: String
    private lateinit var responseBalanceMessage: String
    /**
     * Assigned in onAttach, which the fragment lifecycle runs before onActivityCreated; every
     * dialog and the analytics instance is built from it.
     */
    private lateinit var mContext: Context
    private var position: Int = 0

    /**
     * Subclasses must assign this before a "00" balance reply arrives, or the observer throws
     * UninitializedPropertyAccessException.
     */
    lateinit var tvBalanceMM: MMTextView
    lateinit var tvLoyaltyPointMM: MMTextView


    /**
     * Overwritten by getOtpAuth from the send-OTP reply before callVerOtp sends it.
     */
    private var otpAuth: String = "0000"
    private var otp: String = ""

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to this fragment, so each subclass instance gets its own view models and
        // LiveData.
        viewModel = ViewModelProviders.of(this).get(MainViewModel::class.java)
        loginViewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext)

        // touch movement restarts the logout timer
        view!!.setOnTouchListener(View.OnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_MOVE) {
                EasyPayModel.getInstance().logoutTimerStart(requireActivity())
            }
            // Returning the view's own onTouchEvent result leaves normal touch handling to decide
            // whether the event is consumed.
            view!!.onTouchEvent(event)
        })
        observeResponse()
    }

    private fun observeResponse() {

        // Registered with this fragment as owner each time onActivityCreated runs.
        viewModel.getBalance()!!.observe(this, Observer { it ->

            responseBalanceData = it.data
            if (!isOtpShowing) {
                if (responseBalanceData?.responseCode == "00") {
                    responseBalanceMessage = responseBalanceData!!.responseMessage!!
                    val arr = responseBalanceMessage.split(":")
                    // Example: message "Balance : MMK 1,500.00" gives arr[1] " MMK 1,500.00" and
                    // then "1,500.00"; digits, commas and dots stay. A message without ':' makes
                    // arr[1] throw IndexOutOfBoundsException.
                    var response = Regex("[a-z ]", RegexOption.IGNORE_CASE).replace(arr[1], "")   // removing letters and spaces
                    tvBalanceMM.text = response

                } else if (responseBalanceData?.responseCode == "1212") {
                    alreadyLogin()
                } else {
                    // Any other code is only logged; the shown balance stays unchanged.
                    Log.e("error", it.error.toString())
                }
            }

        })

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    fun callBalance() {
        // Preferences are read fresh on each call; the empty default marks a missing key.
        epSharedPreferences = EasyPayPreferenceManager(mContext)
        // loginData is only replaced when saved JSON exists; otherwise the earlier value is kept.
        if (epSharedPreferences.fromPreference("loginData", "") != "") {
            val loginIn = epSharedPreferences.fromPreference("loginData", "")
            loginData = Gson().fromJson(loginIn, LoginResponse::class.java)
        }
        phNumber = epSharedPreferences.fromPreference("phNumber", "")
        pin = epSharedPreferences.fromPreference("pin", "")


        // The reply arrives through the getBalance() observer registered in observeResponse.
        viewModel.callBalance(phNumber, pin)

    }

    override fun onResume() {
        super.onResume()
        // Logs the concrete subclass name, not BaseFragment.
        mFirebaseAnalytics.setCurrentScreen(requireActivity(), javaClass.simpleName, javaClass.simpleName)
        callBalance()
        viewModel.callAdvertisement()
    }


    /**
     * Flow: confirm, then callSendOtp, then the otp observer shows "Otp Sent", then showOtpDialog,
     * then callVerOtp, then the verOtpResponse observer opens MainActivity or shows the server
     * message.
     */
    internal fun alreadyLogin() {

        isOtpShowing = true
        dialog = ConfirmDialog(mContext)
        dialog.setText("Ok", "Cancel", "Already login", true)
        dialog.setPositiveButton(View.OnClickListener {
            loginViewModel.callSendOtp(phNumber)
            dialog.dismiss()

        })
        dialog.setNegativeButton(View.OnClickListener {
            isOtpShowing = false
            dialog.dismiss()
            // Cancel leaves the flow and opens the login screen.
            startActivity(LoginActivity.newIntent(mContext))

        })
        dialog.show()
        // The observers are added by the first call only; a retry reuses them, so they neither
        // stack nor receive the last reply again.
        if (loginViewModel.otp!!.hasObservers()) return
        loginViewModel.otp!!

            .observe(this, Observer { responseSendOtp ->
                if (responseSendOtp.data != null) {
                    dialog = ConfirmDialog(mContext)
                    if (responseSendOtp.data!!.responseCode == "00") {

                        // Must run before showOtpDialog, because verification sends the otpAuth
                        // parsed here.
                        getOtpAuth(responseSendOtp.data!!.responseMessage)

                        dialog.setText(
                            "Ok",
                            "Cancel",
                            "Otp Sent",
                            false
                        )
                        dialog.setPositiveButton(View.OnClickListener {
                            dialog.dismiss()
                            showOtpDialog()
                        })
                        dialog.show()

                    } else {
                        val msg = responseSendOtp.data!!.responseMessage!!
                        dialog.setText(
                            "Ok",
                            "Cancel",
                            msg,
                            false
                        )
                        dialog.setPositiveButton(View.OnClickListener {
                            dialog.dismiss()
                            // Retry re-enters alreadyLogin; the hasObservers check stops a second
                            // set of observers.
                            alreadyLogin()

                        })
                        if (!dialog.isShowing)
                            dialog.show()

                    }


                } else {
                    // Clearing the flag lets balance replies reach the view again after a failed
                    // send.
                    isOtpShowing = false
                    dialog.setText(
                        "Ok",
                        "Cancel",
                        "Sever Error. Please Try Again Soon",
                        false
                    )
                    dialog.setPositiveButton(View.OnClickListener {
                        dialog.dismiss()

                    })
                    if (!dialog.isShowing)
                        dialog.show()
                }
            })

        loginViewModel.verOtpResponse!!
            .observe(this, Observer { verOtpResponse ->
                isOtpShowing = false
                if (verOtpResponse.data != null) {
                    dialog = ConfirmDialog(mContext)
                    if (verOtpResponse.data!!.responseCode == "00") {
                        startActivity(
                            Intent(
                                mContext,
                                MainActivity::class.java
                            )
                        )
                    } else {
                        val msg = verOtpResponse.data!!.responseMessage!!
                        dialog.setText(
                            "Ok",
                            "Cancel",
                            msg,
                            false
                        )
                        dialog.setPositiveButton(View.OnClickListener {
                            dialog.dismiss()


                        })
                        if (!dialog.isShowing)
                            dialog.show()

                    }
                } else {
                    dialog.setText(
                        "Ok",
                        "Cancel",
                        "Sever Error.Please Try Again Soon",
                        false
                    )
                    dialog.setPositiveButton(View.OnClickListener {
                        dialog.dismiss()

                    })
                    if (!dialog.isShowing)
                        dialog.show()
                }
            })
    }

    internal fun getOtpAuth(responseMessage: String?) {
        // Keeps the part after the first " - "; for example "abc - XYZ" gives "XYZ". A message
        // without that separator throws.
        otpAuth = responseMessage!!.split(" - ")[1]
    }

    internal fun showOtpDialog() {
        otpDialog = OtpDialog(mContext)
        otpDialog.setPositiveButton(View.OnClickListener {
            val otpInput = otpDialog.findViewById<OtpView>(R.id.etOtp)
            // Read before the field is cleared below.
            otp = otpInput.text.toString()

            // The result is handled by the verOtpResponse observer registered in alreadyLogin.
            loginViewModel.callVerOtp(phNumber, otpAuth, otp)
            val otpView = otpDialog.findViewById<OtpView>(R.id.etOtp)
            // Clears the entry so the next OtpDialog starts empty.
            otpView.text?.clear()
            otpDialog.dismiss()
        })
        otpDialog.setNegativeButton(View.OnClickListener {
            isOtpShowing = false
            otpDialog.dismiss()
            startActivity(LoginActivity.newIntent(mContext))
        })
        otpDialog.show()

    }

    /**
     * Records are split by "| " and fields by " * " in the order date, type, amount, txnId1,
     * txnId2. For example, "1.X * T * 5 * a * b| " yields one row with date "X". A record with
     * fewer than five fields throws.
     */
    fun stringToArray(text: String): java.util.ArrayList<MiniStatementVO> {
        val arrayList = java.util.ArrayList<MiniStatementVO>()
        // dropLast removes the piece after the final separator, which is empty when the text ends
        // with "| ".
        val list = text.split("| ").dropLast(1)
        for (item in list) {
            val listItems = item.split(" * ")
            val miniStatementVO = MiniStatementVO()
            miniStatementVO.type = listItems[1]
            miniStatementVO.amount = listItems[2]
            miniStatementVO.txnId1 = listItems[3]
            miniStatementVO.txnId2 = listItems[4]
            // With no '.', index is -1 and substring(0) keeps the whole date field.
            val index = listItems[0].indexOf('.')

            miniStatementVO.date = listItems[0].substring(index + 1)
            arrayList.add(miniStatementVO)
        }
        return arrayList
    }
}
