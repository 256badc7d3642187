/*
 * A bottom sheet that collects a sender phone number and a voucher id, checks them, asks for a PIN
 * in an OtpDialog and then asks AgentAccountViewModel to redeem the voucher. setupDialog builds
 * the view, and initView then wires the buttons and gets the view model before observerViewModel
 * subscribes to the redeem response. The same ConfirmDialog instance shows every outcome. The
 * response code selects the branch: "00" is success, "1212" is an already-logged-in prompt, and
 * any other code shows the server message. Each outcome is reported through FirebaseUtil.
 */
package com.mm.easypay.mobilemoney.fragments.agentAccountFragments

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.mm.easypay.mobilemoney.R
import com.mm.easypay.mobilemoney.activities.LoginActivity
import com.mm.easypay.mobilemoney.components.ConfirmDialog
import com.mm.easypay.mobilemoney.components.OtpDialog
import com.mm.easypay.mobilemoney.datas.XmlResponse
import com.mm.easypay.mobilemoney.fragments.BaseFragments.BaseBottomSheetFragment
import com.mm.easypay.mobilemoney.networks.ApiResponse
import com.mm.easypay.mobilemoney.utils.EasyPayPreferenceManager
import com.mm.easypay.mobilemoney.utils.FirebaseUtil
import com.mm.easypay.mobilemoney.viewmodels.AgentAccountViewModel
import com.mukesh.OtpView

class RedeemVoucherFragment : BaseBottomSheetFragment() {

    lateinit var contentView: View
    lateinit var mContext: Context
    lateinit var viewModel: AgentAccountViewModel
    private var pin: String? = null
    lateinit var epSharedPreferences: EasyPayPreferenceManager
    lateinit var transactionDialog: OtpDialog
    private var transferData: String? = null
    lateinit var dialog: ConfirmDialog
    /**
     * Passed as the second argument to every RedeemReport call in observerViewModel.
     */
    var firebaseType = "redeemVoucher"

    companion object {
        fun newInstance(): RedeemVoucherFragment {
            return RedeemVoucherFragment()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        // The layout is inflated with no parent because it becomes the dialog's whole content on
        // the next line.
        contentView = View.inflate(context, R.layout.fragment_reedeem_voucher, null)
        dialog.setContentView(contentView)
        // initView must run first, because it assigns viewModel and observerViewModel dereferences
        // it. Swapping these calls would throw UninitializedPropertyAccessException.
        initView()
        observerViewModel()
        // ADJUST_RESIZE lets the keyboard shrink the sheet instead of covering the input fields.
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        screenHeight(contentView)
    }

    private fun initView() {
        epSharedPreferences = EasyPayPreferenceManager(mContext)
        viewModel = ViewModelProviders.of(this).get(AgentAccountViewModel::class.java)
        contentView.findViewById<Button>(R.id.btnContinue).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // This is read again on every click from the "phNumber" preference, falling back
                // to an empty string. It is sent as the first argument of callRedeemVoucher.
                var phoneNumber = epSharedPreferences.fromPreference("phNumber", "")
                val voucherId = contentView.findViewById<TextInputEditText>(R.id.etVoucherId).text.toString().trim()
                val senderPhoneNumber =
                    contentView.findViewById<TextInputEditText>(R.id.etMobileNumber).text.toString().trim()

                // Checks run in order: sender phone present, voucher present, then voucher exactly
                // 8 characters. Each failing branch sets one field error and clears the other, so
                // only one message shows. For example, a voucher "1234567" with a phone number
                // entered has 7 characters and hits the third branch.
                if (senderPhoneNumber.isEmpty()) {
                    contentView.findViewById<TextInputLayout>(R.id.tilPhNumber).error =
                        getString(R.string.alert_enter_phNumber)
                    contentView.findViewById<TextInputLayout>(R.id.tilVoucherId).error = null
                } else if (voucherId.isNullOrBlank()) {
                    contentView.findViewById<TextInputLayout>(R.id.tilVoucherId).error =
                        getString(R.string.alert_enter_voucher)
                    contentView.findViewById<TextInputLayout>(R.id.tilPhNumber).error = null

                } else if (voucherId.length != 8) {
                    contentView.findViewById<TextInputLayout>(R.id.tilVoucherId).error =
                        getString(R.string.alert_enter_voucher_correct)
                    contentView.findViewById<TextInputLayout>(R.id.tilPhNumber).error = null

                } else {
                    var transferData =
                        getString(R.string.transaction_datas, "Redeem Voucher", senderPhoneNumber, voucherId)
                    // A new OtpDialog is built on each valid click. The voucher id is shown in the
                    // amount slot under the voucherId label.
                    transactionDialog = OtpDialog(mContext)
                    transactionDialog.setPaymentType("Redeem Voucher")
                    transactionDialog.setMobileNumber(senderPhoneNumber)
                    transactionDialog.setAmount(voucherId)
                    transactionDialog.setTransferData(true);
                    transactionDialog.setPaymentTypeLabel(getString(R.string.payment_type))
                    transactionDialog.setMobileNumberLabel(getString(R.string.mobile_number))
                    transactionDialog.setAmountLabel(getString(R.string.voucherId))
                    transactionDialog.setNegativeButton(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            transactionDialog.dismiss()
                        }
                    })

                    transactionDialog.setPositiveButton(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            val pin = transactionDialog.findViewById<OtpView>(R.id.etOtp).text.toString()
                            // A PIN shorter than 4 characters shakes the field and shows a toast,
                            // and the dialog stays open for another try.
                            if (pin.length < 4) {
                                val animation = AnimationUtils.loadAnimation(mContext, R.anim.shake)
                                transactionDialog.findViewById<OtpView>(R.id.etOtp).startAnimation(animation)
                                Toast.makeText(mContext, "Enter valid pin number! ", Toast.LENGTH_LONG).show()
                            } else {
                                // The request is fired and the dialog closes at once. The result
                                // arrives later through the observer registered in
                                // observerViewModel.
                                viewModel.callRedeemVoucher(phoneNumber, senderPhoneNumber, voucherId, pin)
                                transactionDialog.dismiss()
                            }
                        }
                    })
                    transactionDialog.show()
                }
            }
        })

        // The down arrow and the cancel button both simply dismiss the sheet.
        contentView.findViewById<ImageView>(R.id.ivDownArrow).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })

        contentView.findViewById<Button>(R.id.btnCancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })
    }

    private fun observerViewModel() {
        // A single dialog is created here and reused. Each branch below resets its text and
        // positive listener before showing it.
        dialog = ConfirmDialog(mContext)
        // The fragment is the lifecycle owner, so updates stop when it is destroyed. The !! throws
        // if the view model returns no LiveData.
        viewModel.getRedeemVoucherResponse()!!.observe(this, Observer<ApiResponse<XmlResponse>> {
            val redeemVoucherResponse = it.data
            // When the ApiResponse carries no data, the else branch below shows a generic
            // server-error message.
            if (redeemVoucherResponse != null) {
                // Success reports "success" and shows the server's responseMessage as it is.
                if (redeemVoucherResponse.responseCode == "00") {
                    FirebaseUtil(mContext).RedeemReport("success", firebaseType)
                    showResponseDialog(redeemVoucherResponse.responseMessage.toString())
                } else {
                    // Code "1212" offers a choice: Ok dismisses the dialog and calls
                    // alreadyLogin(), and Cancel starts LoginActivity.
                    if (redeemVoucherResponse.responseCode == "1212") {
                        FirebaseUtil(mContext).RedeemReport( "Already Login",firebaseType)

                        setOtpShowing(true)
                        dialog.setText("Ok", "Cancel", "Already Login", false)
                        dialog.setPositiveButton(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                dialog.dismiss()
                                alreadyLogin()
                            }
                        })
                        dialog.setNegativeButton(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                dialog.dismiss()
                                startActivity(LoginActivity.newIntent(mContext))
                            }
                        })
                        dialog.show()
                    } else {
                        // For any other code, the report carries the response's responseStatus,
                        // interpolated into a string.
                        FirebaseUtil(mContext).RedeemReport("${redeemVoucherResponse.responseStatus}",firebaseType)
                        showResponseDialog(redeemVoucherResponse.responseMessage.toString())
                    }
                }
            } else {
                dialog.setText("Ok", "Cancel", "Sever Error.Please Try Again Soon", false)
                dialog.setPositiveButton(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        dialog.dismiss()
                    }
                })
                dialog.show()
            }
        })
    }

    /**
     * Shared by the success path and the generic-failure path. It replaces the dialog text and
     * gives the positive button a plain dismiss.
     */
    internal fun showResponseDialog(status: String) {
        dialog.setText("Ok", "Cancel", status, false)
        dialog.setPositiveButton(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
            }
        })
        dialog.show()
    }
}
