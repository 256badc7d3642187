/*
 * Collects first name, last name, optional email and phone number, checks the required fields when
 * Register is tapped, and passes them to RegisterViewModel.register while a loading dialog is
 * shown. The reply arrives through the registerResponse LiveData observed in observeResponse,
 * which closes the loading dialog and shows a ConfirmDialog. A responseCode of "00" lets Ok close
 * the screen; any other code, or a reply without data, leaves the user on the form to try again.
 */
package com.mm.easypay.mobilemoney.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.mm.easypay.mobilemoney.R
import com.mm.easypay.mobilemoney.components.ConfirmDialog
import com.mm.easypay.mobilemoney.components.CustomDialog
import com.mm.easypay.mobilemoney.viewmodels.RegisterViewModel

import kotlinx.android.synthetic.main.activity_register.*

import org.mmtextview.components.MMProgressDialog

class RegisterActivity : AppCompatActivity() {

    private lateinit var viewModel: RegisterViewModel
    lateinit var dialog: ConfirmDialog
    /**
     * Shown when a request is sent and closed by the observer when the reply arrives.
     */
    lateinit var loadingDialog: MMProgressDialog

    /**
     * These hold the last non-empty entries; an emptied required field keeps its old value here,
     * but its error then blocks sending.
     */
    private var firstName = ""
    private var lastName = ""
    private var email = ""
    private var phNumber = ""

    fun newIntent(context: Context) = Intent(context, RegisterActivity::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)

        viewModel = ViewModelProviders.of(this).get(RegisterViewModel::class.java)
        loadingDialog = CustomDialog().loadingDialogNoMessage(this, "Loading, please wait...")

        observeResponse()

        // Every field is checked even after an earlier one fails, so all empty required fields
        // show their errors at once.
        btnRegister.setOnClickListener {
            // For FirstName
            if (etFirstName.text != null && etFirstName.text.toString() != "") {
                tilFirstName.error = null
                firstName = etFirstName.text.toString()
            } else {
                tilFirstName.error = "Enter First Name"
            }

            if (etLastName.text != null && etLastName.text.toString() != "") {
                tilLastName.error = null
                lastName = etLastName.text.toString()
            } else {
                tilLastName.error = "Enter Last Name"
            }

            // Email is optional. It never sets an error, so it cannot block registration; a
            // cleared field sends none.
            if (etEmail.text != null && etEmail.text.toString() != "") {
                tilEmail.error = null
                email = etEmail.text.toString()
            } else {
                email = ""
            }

            if (etPhNumber.text != null && etPhNumber.text.toString() != "") {
                tilPhNumber.error = null
                phNumber = etPhNumber.text.toString()
            } else {
                tilPhNumber.error = "Enter Phone Number"
            }

            // Example: first name "A", last name empty, phone "09" leaves tilLastName.error set,
            // so register is not called and no loading dialog appears.
            if (tilFirstName.error == null && tilLastName.error == null && tilPhNumber.error == null) {
                viewModel.register(firstName, lastName, email, phNumber)
                loadingDialog.show()
            }
        }

        btnCancel.setOnClickListener {
            finish()
        }

    }

    private fun observeResponse() {
        // The observer is tied to this activity's lifecycle, so replies are delivered only while
        // it is started.
        viewModel.registerResponse!!.observe(this, Observer {
            if (loadingDialog.isShowing) {
                loadingDialog.dismiss()
            }
            // A reply without data is shown as a generic server error instead of a message from
            // the response.
            if (it.data != null) {
                dialog = ConfirmDialog(this)
                // Only "00" counts as success; its Ok button also finishes the activity.
                if (it.data!!.responseCode.equals("00")) {
                    dialog.setText("Ok", "Cancel", it.data!!.responseMessage!!, false)
                    dialog.setPositiveButton(View.OnClickListener {
                        dialog.dismiss()
                        finish()
                    })
                    dialog.show()
                } else {
                    dialog = ConfirmDialog(this)
                    dialog.setText("Ok", "Cancel", it.data!!.responseMessage!!, false)
                    dialog.setPositiveButton(View.OnClickListener {
                        dialog.dismiss()
                    })
                    if (!dialog.isShowing) {
                        dialog.show()
                    }
                }
            } else {
                dialog = ConfirmDialog(this)
                dialog.setText("Ok", "Cancel", "Sever Error.Please Try Again Soon", false)
                dialog.setPositiveButton(View.OnClickListener {
                    dialog.dismiss()
                })
                if (!dialog.isShowing) {
                    dialog.show()
                }
            }

        })
    }
}
