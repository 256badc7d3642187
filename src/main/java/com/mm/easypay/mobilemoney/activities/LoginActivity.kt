/*
 * Runs the login screen of the mobile-money app, which has two modes. A first-time user types a
 * phone number and a PIN. A returning user, whose phone number is already in preferences, taps
 * four PIN digits on an on-screen keypad, and the fourth digit submits the login. Every request
 * goes through LoginViewModel, and the answers come back to the LiveData observers registered in
 * observeLogin. Response code "1212" starts a chain of steps: send an OTP, keep the auth token,
 * let the user enter the code, verify it, then repeat the login with the same phNumber and pin.
 * Because of this, those two fields carry the state between the steps and must be set before the
 * first login call.
 */
package com.mm.easypay.mobilemoney.activities

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.gson.Gson
import com.mm.easypay.mobilemoney.R
import com.mm.easypay.mobilemoney.adapters.HotLineAdapter
import com.mm.easypay.mobilemoney.components.ConfirmDialog
import com.mm.easypay.mobilemoney.components.CustomDialog
import com.mm.easypay.mobilemoney.components.HotLineDialog
import com.mm.easypay.mobilemoney.components.MMTextInputEditText
import com.mm.easypay.mobilemoney.components.OtpDialog
import com.mm.easypay.mobilemoney.datas.XmlResponse
import com.mm.easypay.mobilemoney.exception.ErrorHandler
import com.mm.easypay.mobilemoney.networks.ApiResponse
import com.mm.easypay.mobilemoney.utils.ConfigUtil
import com.mm.easypay.mobilemoney.utils.EasyPayPreferenceManager
import com.mm.easypay.mobilemoney.utils.Utility
import com.mm.easypay.mobilemoney.viewmodels.LoginViewModel
import com.mukesh.OtpView

import org.mmtextview.components.MMButton
import org.mmtextview.components.MMProgressDialog
import org.mmtextview.components.MMTextView

class LoginActivity: AppCompatActivity(), View.OnClickListener, HotLineAdapter.RecyclerViewItemClickListener {
    private lateinit var viewModel: LoginViewModel
    /**
     * Assigned just before every viewModel.login call. The success observer and the OTP retry both
     * read it, so it must be set before either of them runs.
     */
    private lateinit var pin: String
    /**
     * Replaced with a new ConfirmDialog on each response. The click lambdas read this property
     * when they run, so they dismiss whichever dialog is current at click time.
     */
    private lateinit var dialog: ConfirmDialog
    private lateinit var epSharedPreferences: EasyPayPreferenceManager
    /**
     * A new dialog is built on every tap of the hotline number.
     */
    internal var customDialog: HotLineDialog? = null
    private lateinit var loadingDialog: MMProgressDialog
    /**
     * Becomes true on the first back press and is reset to false 2000 ms later by onBackPressed.
     */
    private var doubleBackToExitPressedOnce: Boolean = false
    /**
     * Comes from preferences in returning mode, or from etPhNumber when a first-time login is
     * submitted.
     */
    var phNumber = ""
    /**
     * Holds the token taken from the send-OTP response by getOtpAuth; callVerOtp uses it later.
     */
    private var otpAuth = ""
    private var phList : List<String>  = listOf()

    /**
     * Decides which input the login button checks: etPhNumber and etPin when false, the keypad
     * field etOtpLogin when true.
     */
    var isAlreadyLogin = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs before setContentView, so any configuration it applies is already in place when the
        // layout is inflated.
        ConfigUtil(this).setUpLangConfig()
        setContentView(R.layout.activity_login)
        // Clearing translucent status, drawing system bar backgrounds and using a fullscreen
        // layout let the content extend under the status bar. On Lollipop and later the bar is
        // also made transparent.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        val w = window
        w.setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS,
                   WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        val decor = w.decorView
        decor.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            w?.setStatusBarColor(Color.TRANSPARENT)
        }

        viewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
        loadingDialog = CustomDialog().loadingDialogNoMessage(this, "Loading, please wait...")
        epSharedPreferences = EasyPayPreferenceManager(this)
        // An empty stored hotline hides the whole hotline row.
        val hotLine = epSharedPreferences.fromPreference("HOTLINE", "")
        if(hotLine != ""){
            findViewById<LinearLayout>(R.id.llHotLine).visibility = View.VISIBLE
            findViewById<MMTextView>(R.id.tvPhone).text = hotLine
        }else{
            findViewById<LinearLayout>(R.id.llHotLine).visibility = View.GONE
        }


        findViewById<MMTextView>(R.id.tvPhone).setOnClickListener {

            // Splits the stored hotline into separate numbers again on every tap. A tap on a list
            // item comes back through clickOnItem.
            phList = Utility().trimHotLine(this, hotLine)
            val adapter = HotLineAdapter(phList, this)
            customDialog = HotLineDialog(this, adapter)
            customDialog!!.show()
            customDialog!!.setCanceledOnTouchOutside(true)

        }

        // Registers the three observers once. LiveData delivers results to them while this
        // activity is at least started.
        observeLogin()

        // A stored phone number switches to returning mode: the phone, PIN, register and login
        // controls are hidden and the keypad is shown.
        if (epSharedPreferences.fromPreference("phNumber","") != ""){
            findViewById<MMTextInputEditText>(R.id.etPhNumber).visibility = View.INVISIBLE
            findViewById<MMButton>(R.id.btnLogin).visibility = View.INVISIBLE
            findViewById<MMTextView>(R.id.tvRegister).visibility = View.GONE
            findViewById<MMTextInputEditText>(R.id.etPin).visibility = View.GONE
            isAlreadyLogin = true
            findViewById<LinearLayout>(R.id.llkeypad).visibility = View.VISIBLE
            phNumber = epSharedPreferences.fromPreference("phNumber", "")
        }else{
            isAlreadyLogin = false
        }

        findViewById<MMButton>(R.id.btnLogin).setOnClickListener {
            val animShake = AnimationUtils.loadAnimation(this, R.anim.shake)
            // The branches are checked in order and only the first match runs. For example, a
            // first-time user with phone "0912" and PIN "12" passes the first two checks and stops
            // at the third, "Enter valid PIN number!". In returning mode only the keypad field is
            // checked.
            if (findViewById<MMTextInputEditText>(R.id.etPhNumber).text!!.isEmpty() && !isAlreadyLogin) {
                findViewById<MMTextInputEditText>(R.id.etPhNumber).startAnimation(animShake)
                Toast.makeText(this, "Enter Phone Number!", Toast.LENGTH_LONG).show()
                findViewById<MMTextInputEditText>(R.id.etPin).error= null
            }else if(findViewById<MMTextInputEditText>(R.id.etPin).text!!.isEmpty() && !isAlreadyLogin){
                findViewById<MMTextInputEditText>(R.id.etPin).startAnimation(animShake)
                Toast.makeText(this, "Enter PIN Number!", Toast.LENGTH_LONG).show()
            }else if(findViewById<MMTextInputEditText>(R.id.etPin).text!!.length < 4 && !isAlreadyLogin){
                findViewById<MMTextInputEditText>(R.id.etPin).startAnimation(animShake)
                Toast.makeText(this, "Enter valid PIN number!", Toast.LENGTH_LONG).show()
            }else if(findViewById<OtpView>(R.id.etOtpLogin).text!!.isEmpty() && isAlreadyLogin){
                findViewById<OtpView>(R.id.etOtpLogin).startAnimation(animShake)
                Toast.makeText(this, "Enter PIN Number!", Toast.LENGTH_LONG).show()
            }else if(findViewById<OtpView>(R.id.etOtpLogin).text!!.length < 4 && isAlreadyLogin){
                findViewById<OtpView>(R.id.etOtpLogin).startAnimation(animShake)
                Toast.makeText(this, "Enter valid PIN number!", Toast.LENGTH_LONG).show()
            }else{
                findViewById<MMTextInputEditText>(R.id.etPin).error = null
                // Both branches set pin before calling login, because the observers rely on it.
                if (!isAlreadyLogin){
                    phNumber = findViewById<MMTextInputEditText>(R.id.etPhNumber).text.toString()
                    pin = findViewById<MMTextInputEditText>(R.id.etPin).text.toString()
                    loadingDialog.show()
                    viewModel.login(phNumber, pin)
                }else{
                    pin = findViewById<OtpView>(R.id.etOtpLogin).text.toString()
                    loadingDialog.show()
                    viewModel.login(phNumber, pin)
                }
            }

        }

        findViewById<MMTextView>(R.id.tvRegister).setOnClickListener {
            startActivity(RegisterActivity().newIntent(this))
        }

        // Opens the link in a browser through a browsable VIEW intent.
        findViewById<MMTextView>(R.id.tvEasyPayLink).setOnClickListener {
            val i = Intent()
            i.action = Intent.ACTION_VIEW
            i.addCategory(Intent.CATEGORY_BROWSABLE)
            i.data = Uri.parse("http://www.mobile-wallet.example")
            startActivity(i)
        }

        //Set Click Listener
        findViewById<TextView>(R.id.t9_key_0).setOnClickListener(this)
        findViewById<TextView>(R.id.t9_key_1).setOnClickListener(this)
        findViewById<TextView>(R.id.t9_key_2).setOnClickListener(this)
        findViewById<TextView>(R.id.t9_key_3).setOnClickListener(this)
        findViewById<TextView>(R.id.t9_key_4).setOnClickListener(this)
        findViewById<TextView>(R.id.t9_key_5).setOnClickListener(this)
        findViewById<TextView>(R.id.t9_key_6).setOnClickListener(this)
        findViewById<TextView>(R.id.t9_key_7).setOnClickListener(this)
        findViewById<TextView>(R.id.t9_key_8).setOnClickListener(this)
        findViewById<TextView>(R.id.t9_key_9).setOnClickListener(this)
        // The backspace key shares the onClick handler. It is recognised by its id, not by a tag.
        findViewById<ImageView>(R.id.t9_key_backspace).setOnClickListener(this)


    }

    /**
     * Handles the keypad. Digit keys add to etOtpLogin, and backspace removes the last character.
     */
    override fun onClick(v: View?) {

        // Once four digits are entered, every key is ignored, backspace included. The error
        // dialogs' OK buttons clear the field, which unlocks the keypad.
        if (findViewById<OtpView>(R.id.etOtpLogin).length() == 4) return

        // Digit keys are recognised by the tag "number_button", and their own text is the digit
        // that gets appended.
        if (v?.tag != null && "number_button" == v.tag
        ) {
            findViewById<OtpView>(R.id.etOtpLogin).append((v as TextView).getText())

            // Submits as soon as the fourth digit lands. For example, pressing 1, 2, 3, 4 makes
            // pin "1234" and calls login without the button.
            if (findViewById<OtpView>(R.id.etOtpLogin).length() == 4){

                pin = findViewById<OtpView>(R.id.etOtpLogin).text.toString()
                loadingDialog.show()
                viewModel.login(phNumber, pin)
            }
        } else if (v!!.id == R.id.t9_key_backspace) {
            val source = findViewById<OtpView>(R.id.etOtpLogin).text
            val len = source!!.length
            // Does nothing when the field is already empty.
            if (len > 0) source.delete(len - 1, len)
        }

    }

    /**
     * Wires the three LiveData streams to dialogs and navigation. A non-null data means the server
     * answered, otherwise the error path runs.
     */
    private fun observeLogin() {

        val loginData = viewModel.loginData
        val otp = viewModel.otp
        val verOtpResponse = viewModel.verOtpResponse

        loginData!!.observe(this, Observer { response ->
            if (response.data != null) {
                if (loadingDialog.isShowing) loadingDialog.dismiss()
                dialog = ConfirmDialog(this)
                // Code "00" stores the whole response as JSON under "loginData", along with
                // phNumber and pin. It then opens MainActivity, and finish() keeps back from
                // returning to this screen.
                if (response.data!!.responseCode == "00") {
                    val json = Gson().toJson(response.data)
                    epSharedPreferences.toPreference("loginData", json)
                    epSharedPreferences.toPreference("phNumber",phNumber)
                    epSharedPreferences.toPreference("pin",pin)

                    startActivity(MainActivity.newIntent(this))
                    finish()
                }else if(response.data!!.responseCode == "1212"){
                    if (loadingDialog.isShowing) loadingDialog.dismiss()
                    dialog.setText("Ok", "Cancel", "Already login", true)
                    dialog.setPositiveButton(View.OnClickListener {
                        viewModel.callSendOtp(phNumber)
                        dialog.dismiss()
                        loadingDialog.show()
                    })

                    dialog.setNegativeButton(View.OnClickListener {
                        dialog.dismiss()
                    })

                    if (!dialog.isShowing) dialog.show()

                } else {
                    if (loadingDialog.isShowing) loadingDialog.dismiss()
                    dialog.setText("OK", "no", response.data!!.responseMessage!!, false)
                    dialog.setPositiveButton(View.OnClickListener {
                        dialog.dismiss()
                        findViewById<OtpView>(R.id.etOtpLogin).text?.clear()
                    })
                    if (!dialog.isShowing) dialog.show()
                }
            } else {

                if (loadingDialog.isShowing) loadingDialog.dismiss()
                // Turns the error into display text with ErrorHandler.
                val message: String? = response.error?.let { ErrorHandler(this).getErrorMessage(it) }
                dialog = ConfirmDialog(this)
                dialog.setText("OK", "no", "$message", false)
                dialog.setPositiveButton(View.OnClickListener {
                    dialog.dismiss()
                    findViewById<OtpView>(R.id.etOtpLogin).text?.clear()
                })
                if(!dialog.isShowing) dialog.show()
            }
        })


        // The loading dialog is dismissed first, whatever the result.
        otp!!.observe(this, Observer<ApiResponse<XmlResponse>> {
            if (loadingDialog.isShowing) loadingDialog.dismiss()
            if (it.data != null) {
                dialog = ConfirmDialog(this)

                // The token must be taken before the "Otp Sent" dialog, because OK on that dialog
                // opens OtpDialog, whose verify step reads otpAuth.
                if (it.data!!.responseCode == "00"){
                    getOtpAuth(it.data!!.responseMessage)
                    dialog.setText("Ok", "Cancel", "Otp Sent", false)
                    dialog.setPositiveButton(View.OnClickListener {
                        dialog.dismiss()
                        showOtpDialog()
                    })
                    if (!dialog.isShowing) dialog.show()
                }else{
                    dialog.setText("Ok", "Cancel", it.data!!.responseMessage!!, false)
                    dialog.setPositiveButton(View.OnClickListener {
                        dialog.dismiss()
                    })
                    if (!dialog.isShowing) dialog.show()
                }

            } else {
                // A null data gets a fixed generic message instead of a server message.
                dialog = ConfirmDialog(this)
                dialog.setText("Ok", "Cancel", "Something went wrong. Please try again later.", false)
                dialog.setPositiveButton(View.OnClickListener {
                    dialog.dismiss()
                })
                if (!dialog.isShowing) dialog.show()
            }
        })

        // Receives the result of callVerOtp from showOtpDialog.
        verOtpResponse!!.observe(this, Observer<ApiResponse<XmlResponse>> {
            if (loadingDialog.isShowing) loadingDialog.dismiss()
            if (it.data != null) {
                dialog = ConfirmDialog(this)
                if (it.data!!.responseCode == "00"){
                    // Code "00" repeats the login with the stored phNumber and pin, so the result
                    // goes back through the loginData observer.
                    viewModel.login(phNumber, pin)
                }else{
                    dialog.setText("Ok", "Cancel", it.data!!.responseMessage!!, false)
                    dialog.setPositiveButton(View.OnClickListener {
                        dialog.dismiss()
                    })
                    if (!dialog.isShowing) dialog.show()
                }

            } else {
                dialog = ConfirmDialog(this)
                dialog.setText("Ok", "Cancel", "Sever Error.Please Try Again Soon", false)
                dialog.setPositiveButton(View.OnClickListener {
                    dialog.dismiss()
                })
                if (!dialog.isShowing) dialog.show()
            }
        })


    }

    /**
     * Opens the dialer with a tel: URI for the chosen hotline number.
     */
    private fun callPhoneNumber(phoneNumber: String) {
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                // On API levels above 22 the CALL_PHONE permission is checked first. If it is
                // missing, permission is requested with code 101 and this tap returns without
                // dialing.
                if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CALL_PHONE), 101)
                    return
                }
                val callIntent = Intent(Intent.ACTION_VIEW)
                callIntent.setData(Uri.parse("tel:$phoneNumber"))
                startActivity(callIntent)

            } else {
                val callIntent = Intent(Intent.ACTION_VIEW)
                callIntent.setData(Uri.parse("tel:$phoneNumber"))
                startActivity(callIntent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    // The OTP auth token is the part after " - " in the response message.
    fun getOtpAuth(responseMessage: String?) {
        // For example, "OTP sent - abc123" gives "abc123". A message without " - " gives a
        // one-element list, so [1] throws. A null message throws at the !! operator.
        otpAuth = responseMessage?.split(" - ")!![1]

    }

    /**
     * Shows the OTP entry dialog. OK sends the typed code with phNumber and otpAuth to callVerOtp,
     * then clears and closes the dialog, and the answer comes back through the verOtpResponse
     * observer. Cancel clears and closes it without sending anything.
     */
    fun showOtpDialog() {
        val otpDialog = OtpDialog(this)
        otpDialog.setOtp(true)
        otpDialog.setPositiveButton(View.OnClickListener {
            val otpCode = otpDialog.findViewById<OtpView>(R.id.etOtp).text.toString()
            loadingDialog.show()
            viewModel.callVerOtp(phNumber, otpAuth, otpCode)
            otpDialog.findViewById<OtpView>(R.id.etOtp).text?.clear()
            otpDialog.dismiss()
        })

        otpDialog.setNegativeButton(View.OnClickListener {
            otpDialog.findViewById<OtpView>(R.id.etOtp).text?.clear()
            otpDialog.dismiss()
        })

        otpDialog.show()
    }


    /**
     * The first press only sets the flag, with no visible message. A second press within 2000 ms
     * runs the default back behaviour and moves the task to the background.
     */
    override fun onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed()
            moveTaskToBack(true)
            return
        }

        doubleBackToExitPressedOnce = true
        Handler().postDelayed(Runnable { doubleBackToExitPressedOnce = false }, 2000)

    }

    companion object {
        /**
         * Builds an explicit intent that opens this screen.
         */
        fun newIntent(context: Context): Intent {
            return Intent(context, LoginActivity::class.java)
        }
    }

    /**
     * Called when an item in the hotline list is tapped, and dials that number.
     */
    override fun clickOnItem(data: String) {
        callPhoneNumber(data)
    }
}
