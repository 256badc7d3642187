/*
 * Shows the first step of the account upgrade form: it loads the user's profile through
 * SelfCareViewModel, fills the form fields from the reply, and on Continue checks the required
 * fields and passes all twelve values to UpgradeAccountStepTwoActivity as Intent extras. A loading
 * dialog opens in onCreate, and whichever observer receives the reply closes it. A reply with no
 * data is turned into an error by the data observer, and the error observer shows it in the
 * ConfirmDialog. Date of birth, state and gender are not typed: fillProfileData makes them open a
 * date picker or a single-choice list. The picked values are kept in fields so a reopened picker
 * starts on the last choice.
 */
package com.mm.easypay.mobilemoney.activities.upgradeAccount

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.textfield.TextInputEditText
import com.kofigyan.stateprogressbar.StateProgressBar
import com.mm.easypay.mobilemoney.R
import com.mm.easypay.mobilemoney.activities.BaseActivity
import com.mm.easypay.mobilemoney.components.ConfirmDialog
import com.mm.easypay.mobilemoney.components.CustomDialog
import com.mm.easypay.mobilemoney.exception.ErrorHandler
import com.mm.easypay.mobilemoney.viewmodels.SelfCareViewModel
import java.util.Calendar
import org.mmtextview.components.MMButton
import org.mmtextview.components.MMProgressDialog

class UpgradeAccountStepOneActivity : BaseActivity() {
    /**
     * The error observer uses this one dialog for every message it shows, resetting its text and
     * positive button before each show.
     */
    lateinit var dialog: ConfirmDialog
    /**
     * Shown in onCreate before the profile request goes out, and dismissed by whichever observer
     * gets the reply.
     */
    lateinit var loading: MMProgressDialog
    lateinit var mDateSetListener: DatePickerDialog.OnDateSetListener
    /**
     * The last date picked, with the month zero-based as DatePickerDialog uses it. A day or year
     * of 0 means nothing has been picked yet.
     */
    var selectedYear: Int = 0
    var selectedMonth: Int = 0
    var selectedDay: Int = 0
    /**
     * The index of the last state picked in R.array.state_region, which is preselected when the
     * list reopens. It starts at 0, so the first entry is marked before any pick.
     */
    var checkState = 0
    /**
     * The same for the gender list, an index into R.array.gender.
     */
    var checkGender = 0
    /**
     * These are assigned only when an item is picked from a list, so they stay uninitialized until
     * then. Continue reads the text fields, not these.
     */
    lateinit var selectState : String
    lateinit var selectGender : String

    private lateinit var upgradeProfileViewModel : SelfCareViewModel

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, UpgradeAccountStepOneActivity::class.java)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upgrade_account_step_one)
        val stateProgressBar = findViewById<StateProgressBar>(R.id.stateProgressBar)
        // Marks this screen as step one of the upgrade progress bar.
        stateProgressBar.setCurrentStateNumber(StateProgressBar.StateNumber.ONE)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val customDialog = CustomDialog()
        loading = customDialog.loadingDialog(this, "", "Loading...")
        loading.show()

        dialog = ConfirmDialog(this)

        upgradeProfileViewModel = ViewModelProviders.of(this).get(SelfCareViewModel::class.java)
        // Starts the profile request; the two observers registered next handle its reply.
        upgradeProfileViewModel.callProfileDetail()
        observeUpgradeProfile()
        fillProfileData()

        val btnContinue = findViewById<MMButton>(R.id.btnContinue)
        btnContinue.setOnClickListener {
            // Values are read and trimmed when Continue is pressed, so a field holding only spaces
            // counts as empty.
            val userName: String = findViewById<TextInputEditText>(R.id.etUserName).text.toString().trim()
            val email: String = findViewById<TextInputEditText>(R.id.etEmail).text.toString().trim()
            val phone : String = findViewById<TextInputEditText>(R.id.etPhoneNumber).text.toString().trim()
            val dob : String = findViewById<TextInputEditText>(R.id.etDateOfBirth).text.toString().trim()
            val stateCode : String = findViewById<TextInputEditText>(R.id.etStateCode).text.toString().trim()
            val mother : String = findViewById<TextInputEditText>(R.id.etMotherName).text.toString().trim()
            val nrc : String = findViewById<TextInputEditText>(R.id.etNRC).text.toString().trim()
            val passport : String = findViewById<TextInputEditText>(R.id.etPassport).text.toString().trim()
            val gender : String = findViewById<TextInputEditText>(R.id.etGender).text.toString().trim()
            val state : String = findViewById<TextInputEditText>(R.id.etState).text.toString().trim()
            val address : String = findViewById<TextInputEditText>(R.id.etAddress).text.toString().trim()
            val township : String = findViewById<TextInputEditText>(R.id.etTownship).text.toString().trim()

            // Fields are checked in this order, and only the first failing one gets an error
            // before the click returns. Email, phone, date of birth, mother's name and passport
            // are not checked and may be passed on as empty strings.
            if (userName.isEmpty()) {
                findViewById<TextInputEditText>(R.id.etUserName).error = "Please enter name"
                return@setOnClickListener
            }

            if (stateCode.isEmpty()) {
                findViewById<TextInputEditText>(R.id.etStateCode).error = "Please enter state code"
                return@setOnClickListener
            }

            if (nrc.isEmpty()) {
                findViewById<TextInputEditText>(R.id.etNRC).error = "Please enter nrc number"
                return@setOnClickListener
            } else if(nrc.length < 6) {
                findViewById<TextInputEditText>(R.id.etNRC).error = "Please enter valid nrc number"
                return@setOnClickListener
            }

            if (gender.isEmpty()) {
                findViewById<TextInputEditText>(R.id.etGender).error = "Please enter gender"
                return@setOnClickListener
            }

            if (address.isEmpty()) {
                findViewById<TextInputEditText>(R.id.etAddress).error = "Please enter address"
                return@setOnClickListener
            }

            if (state.isEmpty()) {
                findViewById<TextInputEditText>(R.id.etState).error = "Please enter state"
                return@setOnClickListener
            }

            if (township.isEmpty()) {
                findViewById<TextInputEditText>(R.id.etTownship).error = "Please enter township"
                return@setOnClickListener
            }

            // Every value is passed as a string under a fixed key, so a renamed key must also be
            // renamed wherever these extras are read.
            val intent = Intent(this@UpgradeAccountStepOneActivity, UpgradeAccountStepTwoActivity::class.java)
            val bundle = Bundle()
            bundle.putString("name", userName)
            bundle.putString("email", email)
            bundle.putString("phone", phone)
            bundle.putString("dob", dob)
            bundle.putString("state_code", stateCode)
            bundle.putString("mother_name", mother)
            bundle.putString("nrc", nrc)
            bundle.putString("passport", passport)
            bundle.putString("gender", gender)
            bundle.putString("state", state)
            bundle.putString("address", address)
            bundle.putString("township", township)
            intent.putExtras(bundle)
            // The flag and both overridePendingTransition(0, 0) calls turn off the transition
            // animation into the next step.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            overridePendingTransition(0, 0)
            startActivity(intent)
            overridePendingTransition(0, 0)
        }
    }

    /**
     * Makes the toolbar up arrow act like the back button; returning true reports the event as
     * handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    private fun fillProfileData() {
        // These three fields take no keyboard input. With focus in touch mode off, a tap goes
        // straight to the click listener set below instead of first focusing the field.
        findViewById<TextInputEditText>(R.id.etDateOfBirth).isFocusableInTouchMode = false
        findViewById<TextInputEditText>(R.id.etState).isFocusableInTouchMode = false
        findViewById<TextInputEditText>(R.id.etGender).isFocusableInTouchMode = false

        // Each touch hides the keyboard and sets the click listener again. Returning false leaves
        // the touch unconsumed, so the same tap still produces the click that opens the picker.
        findViewById<TextInputEditText>(R.id.etDateOfBirth).setOnTouchListener { v, event ->
            hideKeyboard(this)
            findViewById<TextInputEditText>(R.id.etDateOfBirth).setOnClickListener {
                val cal = Calendar.getInstance()
                // A zero day or year means no date has been picked yet, so the picker opens on
                // today. The month is not checked: 0 is January.
                if (selectedDay == 0 || selectedYear == 0) {
                    selectedYear = cal.get(Calendar.YEAR)
                    selectedMonth = cal.get(Calendar.MONTH)
                    selectedDay = cal.get(Calendar.DAY_OF_MONTH)
                }
                // mDateSetListener is assigned further down in fillProfileData, which finishes
                // before any tap can run this code. A date of birth filled in from the profile is
                // not parsed, so the picker still opens on today until the user picks a date.
                val dialog =
                    DatePickerDialog(this,
                        R.style.DatePickerTheme, mDateSetListener, selectedYear, selectedMonth, selectedDay)
                dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog.show()
            }
            false
        }

        mDateSetListener =
            DatePickerDialog.OnDateSetListener { datePicker, year, month, day ->
                val dayStr = (if (day < 10) "0" else "") + day
                val displayMonth = month + 1
                val monthStr = (if (displayMonth >= 10) "" else "0") + displayMonth
                selectedYear = year
                // The zero-based month is stored so the next picker opens on the date just chosen.
                selectedMonth = month
                selectedDay = day

                val date = "$dayStr.$monthStr.$year"
                findViewById<TextInputEditText>(R.id.etDateOfBirth).setText(date)
            }


        findViewById<TextInputEditText>(R.id.etState).setOnTouchListener { v, event ->
            hideKeyboard(this)
            // The picked index is saved in checkState and the entry's text is written into the
            // field, which is what Continue reads.
            val stateRegion = resources.getStringArray(R.array.state_region)
            findViewById<TextInputEditText>(R.id.etState).setOnClickListener {
                val builder = android.app.AlertDialog.Builder(this)
                builder.setTitle("Select State")
                // A state filled in from the profile does not change checkState, so the list marks
                // the first entry until the user picks one.
                builder.setSingleChoiceItems(stateRegion, checkState) { dialog, which ->
                    dialog.dismiss()
                    checkState = which
                    stateRegion[which].also { selectState = it }
                    findViewById<TextInputEditText>(R.id.etState).setText(selectState)
                }
                builder.show()
            }
            false
        }

        findViewById<TextInputEditText>(R.id.etGender).setOnTouchListener { v, event ->
            hideKeyboard(this)
            // Works like the state list, using R.array.gender and checkGender.
            val genderStrings = resources.getStringArray(R.array.gender)
            findViewById<TextInputEditText>(R.id.etGender).setOnClickListener {
                val builder = android.app.AlertDialog.Builder(this)
                builder.setTitle("Select Gender")
                builder.setSingleChoiceItems(genderStrings, checkGender) { dialog, which ->
                    dialog.dismiss()
                    checkGender = which
                    genderStrings[which].also { selectGender = it }
                    findViewById<TextInputEditText>(R.id.etGender).setText(selectGender)
                }
                builder.show()
            }
            false
        }
    }

    private fun observeUpgradeProfile() {

        // Both streams come from the profile request started in onCreate. The first carries the
        // reply and the second carries failures.
        val profileUpgradeData = upgradeProfileViewModel.profileUpgradeData
        val profileUpgradeError = upgradeProfileViewModel.profileUpgradeError

        profileUpgradeData.observe(this, Observer {
            // The loading dialog is dismissed here once data arrives; a response with no data is
            // closed by the error observer.
            if (it.data != null) {
                loading.dismiss()

                // Only "00" fills the form. Any other code that comes with data leaves the fields
                // as they are and shows no message.
                if (it.data!!.responseCode == "00") {

                    val detail = it.data!!.responseMessage!!.profileDetail!!
                    // The reply uses the text "Not Available" for a missing value. Those fields
                    // are left as they are rather than showing that text.
                    if (detail.name != "Not Available") findViewById<TextInputEditText>(R.id.etUserName).setText(detail.name)
                    if (detail.email != "Not Available") findViewById<TextInputEditText>(R.id.etEmail).setText(detail.email)
                    if (detail.mobileNumber != "Not Available") findViewById<TextInputEditText>(R.id.etPhoneNumber).setText(
                        detail.mobileNumber)
                    if (detail.dob != "Not Available") findViewById<TextInputEditText>(R.id.etDateOfBirth).setText(detail.dob)
                    if (detail.stateCode != "Not Available") findViewById<TextInputEditText>(R.id.etStateCode).setText(
                        detail.stateCode)
                    if (detail.motherName != "Not Available") findViewById<TextInputEditText>(R.id.etMotherName).setText(
                        detail.motherName)
                    if (detail.nrcNumber != "Not Available") findViewById<TextInputEditText>(R.id.etNRC).setText(
                        detail.nrcNumber)
                    if (detail.passportNumber != "Not Available") findViewById<TextInputEditText>(R.id.etPassport).setText(
                        detail.passportNumber)
                    if (detail.gender != "Not Available") findViewById<TextInputEditText>(R.id.etGender).setText(detail.gender)
                    if (detail.stateDivision != "Not Available") findViewById<TextInputEditText>(R.id.etState).setText(
                        detail.stateDivision)
                    if (detail.address != "Not Available") findViewById<TextInputEditText>(R.id.etAddress).setText(detail.address)
                    if (detail.township != "Not Available") findViewById<TextInputEditText>(R.id.etTownship).setText(
                        detail.township)
                }
            } else {
                // A failed profile call (a parse error or no answer at all) is sent on to the error
                // stream, which the second observer shows as a dialog.
                upgradeProfileViewModel.callProfileError()
            }
        })

        profileUpgradeError.observe(this, Observer {
            if (it.data != null) {
                loading.dismiss()
                // Code "1212" gets its own dialog, whose OK button calls alreadyLogin(). Any other
                // code shows the reply's responseMessage as the dialog text.
                if (it.data!!.responseCode == "1212") {
                    dialog.setText("Ok", "Cancel", "Already Login", false)
                    dialog.setPositiveButton(View.OnClickListener {
                        dialog.dismiss()
                        alreadyLogin()
                    })
                    dialog.show()
                } else {
                    dialog.setText("OK", "no", it.data!!.responseMessage.toString(), false)
                    dialog.setPositiveButton(View.OnClickListener {
                        dialog.dismiss()
                    })
                    dialog.show()
                }
            } else {
                // With no data, the dialog shows the message that ErrorHandler builds from
                // it.error.
                loading.dismiss()

                dialog.setText("OK", "", it.error?.let { error -> ErrorHandler(this).getErrorMessage(error) }
                    .toString(), false)
                dialog.setPositiveButton(View.OnClickListener {
                    dialog.dismiss()
                })
                dialog.show()
            }
        })

    }


    fun hideKeyboard(activity: Activity) {
        val imm = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        //Find the currently focused view, so we can grab the correct window token from it.
        var view = activity.currentFocus

        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = View(activity)
        }
        // A flag of 0 hides the keyboard however it was opened.
        imm.hideSoftInputFromWindow(view.windowToken, 0)

    }
}
