/*
 * Shows a read-only summary of the upgrade details passed in from the previous step, then submits
 * them and reacts to the server's reply. onCreate copies twelve strings from the intent extras
 * into fields and labels, wires the confirm button to the view model's callUpgradeAccount, and
 * registers the observer last. Each reply dismisses the loading dialog and reuses one
 * ConfirmDialog. Code "00" leads on to step three, "1212" calls alreadyLogin, other codes show the
 * server message, and a reply without data shows a message built by ErrorHandler.
 */
package com.mm.easypay.mobilemoney.activities.upgradeAccount

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.kofigyan.stateprogressbar.StateProgressBar
import com.mm.easypay.mobilemoney.R
import com.mm.easypay.mobilemoney.activities.BaseActivity
import com.mm.easypay.mobilemoney.components.ConfirmDialog
import com.mm.easypay.mobilemoney.components.CustomDialog
import com.mm.easypay.mobilemoney.datas.XmlResponse
import com.mm.easypay.mobilemoney.exception.ErrorHandler
import com.mm.easypay.mobilemoney.networks.ApiResponse
import com.mm.easypay.mobilemoney.viewmodels.SelfCareViewModel

import kotlinx.android.synthetic.main.activity_upgrade_account_step_two.*

import org.mmtextview.components.MMProgressDialog

class UpgradeAccountStepTwoActivity : BaseActivity() {

    private lateinit var upgradeProfileViewModel: SelfCareViewModel
    internal lateinit var loading: MMProgressDialog
    internal lateinit var dialog: ConfirmDialog
    /**
     * These strings are assigned only inside the extras branch of onCreate, so the confirm handler
     * needs the launching intent to carry extras before it can read them.
     */
    private lateinit var name: String
    private lateinit var email: String
    private lateinit var phone: String
    private lateinit var dob: String
    private lateinit var stateCode: String
    private lateinit var nrc: String
    private lateinit var passport: String
    private lateinit var motherName: String
    private lateinit var gender: String
    private lateinit var address: String
    private lateinit var state: String
    private lateinit var township: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upgrade_account_step_two)

        val stateProgressBar = findViewById<StateProgressBar>(R.id.stateProgressBar)
        stateProgressBar.setCurrentStateNumber(StateProgressBar.StateNumber.TWO)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val customDialog = CustomDialog()
        loading = customDialog.loadingDialog(this, "", "Loading...")
        dialog = ConfirmDialog(this)

        upgradeProfileViewModel = ViewModelProviders.of(this).get(SelfCareViewModel::class.java)

        // Keys must match those the previous step puts in, such as "state_code" and "mother_name";
        // a missing key falls back to the default "" rather than null.
        var bundle = intent.extras

        if (bundle != null) {
            name = bundle.getString("name", "")
            email = bundle.getString("email", "")
            phone = bundle.getString("phone", "")
            dob = bundle.getString("dob", "")
            stateCode = bundle.getString("state_code", "")
            motherName = bundle.getString("mother_name", "")
            nrc = bundle.getString("nrc", "")
            passport = bundle.getString("passport", "")
            gender = bundle.getString("gender", "")
            state = bundle.getString("state", "")
            address = bundle.getString("address", "")
            township = bundle.getString("township", "")

            tvName.text = name
            tvEmail.text = email
            tvPhoneNumber.text = phone
            tvDOB.text = dob
            tvStateCode.text = stateCode
            tvMotherName.text = motherName
            tvNRCNumber.text = nrc
            tvPassportNumber.text = passport
            tvGender.text = gender
            tvDivision.text = state
            tvAddress.text = address
            tvTownship.text = township
        }

        btnConfirm.setOnClickListener {
            // The spinner shown here is dismissed only by the observer, once a reply arrives.
            loading.show()
            // Arguments are positional, so their order must match callUpgradeAccount's parameters;
            // stateCode comes before nrc, and address comes before state.
            upgradeProfileViewModel.callUpgradeAccount(
                name,
                email,
                phone,
                dob,
                stateCode,
                nrc,
                passport,
                motherName,
                gender,
                address,
                state,
                township
            )
        }

        // upgradeAccount is dereferenced with !!, so the view model must have created it by this
        // point. Passing this as lifecycle owner delivers updates only while the activity is
        // active.
        observeUpgradeAccount()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    private fun observeUpgradeAccount() {
        upgradeProfileViewModel.upgradeAccount!!.observe(this, Observer<ApiResponse<XmlResponse>> { response ->
            when {
                // Any reply with data counts as a server answer, even if its code reports failure;
                // only a reply without data goes to the error branch.
                response.data != null -> {
                    val data = response.data

                    loading.dismiss()

                    // "00" is the success code; any other code falls through to the checks below.
                    if (data!!.responseCode == "00") {

                        dialog.setText("OK", "no", data.responseMessage.toString(), false)
                        dialog.setPositiveButton(View.OnClickListener {
                            // The no-animation flag plus overridePendingTransition(0, 0) before
                            // and after startActivity suppress the transition. This activity is
                            // not finished, so back from step three returns here.
                            val intent = Intent(this@UpgradeAccountStepTwoActivity, UpgradeAccountStepThreeActivity::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                            overridePendingTransition(0, 0)
                            startActivity(intent)
                            overridePendingTransition(0, 0)
                            dialog.dismiss()
                        })
                        dialog.show()

                    } else if (data.responseCode == "1212") {

                        // The positive handler dismisses the dialog before calling alreadyLogin.
                        dialog.setText("Ok", "Cancel", "Already Login", false)
                        dialog.setPositiveButton(View.OnClickListener {
                            dialog.dismiss()
                            alreadyLogin()
                        })
                        dialog.show()

                    } else {

                        dialog.setText("OK", "no", data.responseMessage.toString(), false)
                        dialog.setPositiveButton(View.OnClickListener {
                            dialog.dismiss()
                        })
                        dialog.show()
                    }
                }
                else -> {
                    loading.dismiss()

                    // The error, when present, is turned into user-facing text by ErrorHandler
                    // using this activity as context.
                    val errorMsg = response.error?.let { ErrorHandler(this@UpgradeAccountStepTwoActivity).getErrorMessage(it) }

                    // An empty negative label is passed here, unlike the "no" used in the branches
                    // above.
                    dialog.setText("OK", "", errorMsg.toString(), false)
                    dialog.setPositiveButton(View.OnClickListener {
                        dialog.dismiss()
                    })
                    dialog.show()
                }
            }
        })
    }

    /**
     * Zero transitions are set around the default back handling so leaving matches the unanimated
     * entry; onSupportNavigateUp routes the toolbar up arrow here too.
     */
    override fun onBackPressed() {
        overridePendingTransition(0, 0)
        super.onBackPressed()
        overridePendingTransition(0, 0)
    }
}
