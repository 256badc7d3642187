/*
 * Shows a bottom sheet that collects an agent id and an amount, checks them, and asks for an OTP
 * in an InfoShowDialog before sending a transfer through AgentAccountViewModel. The result comes
 * back through a LiveData observer, which closes the loading dialog, logs the outcome with
 * FirebaseUtil and shows it in a ConfirmDialog. setupDialog needs initView to run before
 * observerViewModel, because the observer uses the view model that initView creates. The amount
 * field is written by the Continue click and read by the observer, so each report carries the
 * amount last submitted.
 */
package com.mm.easypay.mobilemoney.fragments.agentAccountFragments

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.android.material.textfield.TextInputEditText
import com.mm.easypay.mobilemoney.R
import com.mm.easypay.mobilemoney.activities.LoginActivity
import com.mm.easypay.mobilemoney.components.ConfirmDialog
import com.mm.easypay.mobilemoney.components.CustomDialog
import com.mm.easypay.mobilemoney.components.InfoShowDialog
import com.mm.easypay.mobilemoney.datas.XmlResponse
import com.mm.easypay.mobilemoney.fragments.BaseFragments.BaseBottomSheetFragment
import com.mm.easypay.mobilemoney.utils.FirebaseUtil
import com.mm.easypay.mobilemoney.viewmodels.AgentAccountViewModel
import com.mukesh.OtpView

import org.mmtextview.components.MMProgressDialog

class P2PTransferFragment : BaseBottomSheetFragment() {
    private lateinit var contentView: View
    private lateinit var loadingDialog: MMProgressDialog
    private lateinit var agentViewModel: AgentAccountViewModel
    private lateinit var dialog: ConfirmDialog
    private lateinit var mContext: Context

    /**
     * Holds the data of the latest observed transfer response; the observer replaces it on every
     * emission.
     */
    private var p2pTransferResponse: XmlResponse? = null
    private var firebaseType = "P2PTransfer"
    /**
     * Set when Continue is pressed and read later by the observer for each FirebaseReport call.
     */
    private var amount = ""

    companion object {
        fun newInstance() = P2PTransferFragment()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Kept so that setupDialog, the dialogs and the observer can use the context after attach.
        mContext = context
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        contentView = View.inflate(context,R.layout.fragment_p2_ptransfer,null)
        dialog.setContentView(contentView)
        loadingDialog = CustomDialog().processingDialog(mContext)
        initView()
        // The order matters: observerViewModel reads the lateinit agentViewModel, so calling it
        // before initView would throw UninitializedPropertyAccessException.
        observerViewModel()
        screenHeight(contentView)
    }

    private fun initView() {
        agentViewModel = ViewModelProviders.of(this).get(AgentAccountViewModel::class.java)

        contentView.findViewById<ImageView>(R.id.ivDownArrow).setOnClickListener { dismiss() }

        contentView.findViewById<Button>(R.id.btnCancel).setOnClickListener {
            dismiss()
        }

        contentView.findViewById<Button>(R.id.btnContinue).setOnClickListener {

            val agentId = contentView.findViewById<TextInputEditText>(R.id.etAgentId).text.toString().trim()

            amount = contentView.findViewById<TextInputEditText>(R.id.etAmount).text.toString().trim()


            if (agentId.isEmpty()) {
                contentView.findViewById<TextInputEditText>(R.id.etAgentId).error = "Please enter agent Id"

            } else if (amount.isEmpty()) {
                contentView.findViewById<TextInputEditText>(R.id.etAmount).error = "Please enter amount"

            } else if ((amount.toDoubleOrNull() ?: 0.0) < 1000) {
                contentView.findViewById<TextInputEditText>(R.id.etAmount).error= getString(R.string.amount_1000)
            } else {

                val infoDialog = InfoShowDialog(mContext)
                infoDialog.paymentType = "P2P"
                infoDialog.agentId = agentId
                infoDialog.p2pAmount = amount
                infoDialog.confirmButton(View.OnClickListener {

                    infoDialog.dismiss()
                    // Reads the OTP typed into the info dialog after it is dismissed; the view is
                    // still reachable from the dialog object.
                    infoDialog.findViewById<OtpView>(R.id.etOtp).text.toString().also {
                        agentViewModel.callB2BTransfer(
                            agentId,amount,
                            it
                        )
                    }
                    // Stays visible until the observer gets a response and dismisses it.
                    loadingDialog.show()
                })

                infoDialog.cancelButton(View.OnClickListener {
                    infoDialog.dismiss()
                })
                infoDialog.show()

            }

        }
    }

    private fun observerViewModel() {

        // The observation is tied to this fragment's lifecycle, so results that arrive while it is
        // inactive are not delivered to it.
        agentViewModel.b2bTransfer()!!.observe(this, Observer {

            p2pTransferResponse = it.data
            // Each emission builds a fresh ConfirmDialog, replacing the lateinit field, so button
            // listeners from an earlier result do not carry over.
            dialog = ConfirmDialog(mContext)

            loadingDialog.dismiss()

            if (p2pTransferResponse != null) {

                // Code "00" is treated as success and its server message is shown with a single
                // dismiss action.
                if (p2pTransferResponse!!.responseCode == "00") {
                    FirebaseUtil(mContext).FirebaseReport(
                        amount,
                        "success",
                        firebaseType
                    )
                    dialog.setText("Ok","Cancel",p2pTransferResponse!!.responseMessage.toString(),false)
                    dialog.setPositiveButton(View.OnClickListener {
                        dialog.dismiss()
                    })
                    dialog.show()
                } else if(p2pTransferResponse!!.responseCode=="1212"){
                    FirebaseUtil(mContext).FirebaseReport(amount,"Already Login",firebaseType)
                    setOtpShowing(true)
                    dialog.setText("Ok","Cancel","Already Login",false)

                    dialog.setPositiveButton(View.OnClickListener {
                        dialog.dismiss()
                        alreadyLogin()
                    })

                    dialog.setNegativeButton(View.OnClickListener {
                        dialog.dismiss()
                        startActivity(LoginActivity.newIntent(mContext))
                    })
                    dialog.show()
                } else {
                    // Any other code logs the server message as the status, so the analytics entry
                    // matches what the user sees.
                    FirebaseUtil(mContext).FirebaseReport(amount,p2pTransferResponse!!.responseMessage.toString(),firebaseType)
                    dialog.setText("Ok","Cancel",p2pTransferResponse!!.responseMessage.toString(),false)

                    dialog.setPositiveButton(View.OnClickListener {
                        dialog.dismiss()
                    })
                    dialog.show()
                }

            } else {
                // Reached when the response has no data; unlike the other branches, nothing is
                // reported to Firebase here.
                dialog.setText("Ok","Cancel","Sever Error.Please Try Again Soon",false)
                dialog.setPositiveButton(View.OnClickListener {
                    dialog.dismiss()
                })
                dialog.show()
            }
        })
    }

}
