/*
 * A bottom sheet of self-care actions for the logged-in user: it shows the hotline and agent id,
 * and wires buttons for mini statement, bill history, PIN change, account upgrade, FAQ and logout.
 * setupDialog runs initView before observeResponse, because the observers use viewModel and
 * loadingDialog, which initView creates. Requests go out through SelfCareViewModel with
 * callMiniStatement and callChangePin. Results come back on its minStatement and changePin
 * LiveData, which either open the statement list or show a ConfirmDialog. The user subtype, read
 * from stored login JSON, picks the function and transfer codes sent with both requests.
 */
package com.mm.easypay.mobilemoney.fragments.commonFragments

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.mm.easypay.mobilemoney.R
import com.mm.easypay.mobilemoney.activities.BillActivity
import com.mm.easypay.mobilemoney.activities.FAQWebViewActivity
import com.mm.easypay.mobilemoney.activities.LoginActivity
import com.mm.easypay.mobilemoney.activities.MiniStatementsActivity
import com.mm.easypay.mobilemoney.activities.upgradeAccount.UpgradeAccountStepOneActivity
import com.mm.easypay.mobilemoney.components.ConfirmDialog
import com.mm.easypay.mobilemoney.components.CustomDialog
import com.mm.easypay.mobilemoney.components.OtpDialog
import com.mm.easypay.mobilemoney.datas.LoginResponse
import com.mm.easypay.mobilemoney.datas.MiniStatementVO
import com.mm.easypay.mobilemoney.fragments.BaseFragments.BaseBottomSheetFragment
import com.mm.easypay.mobilemoney.utils.EasyPayPreferenceManager
import com.mm.easypay.mobilemoney.viewmodels.SelfCareViewModel

import com.mukesh.OtpView

import org.mmtextview.components.MMButton
import org.mmtextview.components.MMProgressDialog
import org.mmtextview.components.MMTextView

class SelfCareSlideShowFragment : BaseBottomSheetFragment(){

    /**
     * Function code sent with callChangePin. initView always overwrites it with "CUSTPC" or
     * "AGTPC" by user type, so this initial value only holds before initView runs.
     */
    private var FN: String = "CUSTPC"  //customerPin change
    private lateinit var contentView: View
    /**
     * Shared by both observers and created in observeResponse. The minStatement error branch swaps
     * in a new instance, so later changePin results use that newer dialog.
     */
    internal lateinit var dialog: ConfirmDialog
    private lateinit var userType: String
    internal lateinit var epShared: EasyPayPreferenceManager
    internal lateinit var loadingDialog: MMProgressDialog
    internal lateinit var viewModel: SelfCareViewModel
    internal lateinit var transactionDialog: OtpDialog

    /**
     * pin and phNumber are filled only when the history PIN dialog is submitted.
     */
    internal var pin = ""
    internal var phNumber = ""
    /**
     * Holds the new PIN between the request and a successful changePin response, which stores it
     * in preferences.
     */
    internal var changedPin = ""
    /**
     * Replaced in initView by "CUSTMSC" or "AGTMSC" and sent as the third argument of
     * callMiniStatement.
     */
    internal var transferTypeCode = "CUSTTU"
    /**
     * Set in onAttach, which comes before setupDialog, so every later use finds it initialised.
     */
    internal lateinit var mContext: Context

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.mContext = context
    }

    /**
     * Order matters: the layout must be inflated and set before initView looks up views in
     * contentView.
     */
    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        contentView = View.inflate(context, R.layout.fragment_self_care_slide_show, null)
        dialog.setContentView(contentView)
        screenHeight(contentView)
        initView()
        observeResponse()
    }

    private fun initView() {
        loadingDialog = CustomDialog().processingDialog(mContext)
        viewModel=ViewModelProviders.of(this).get(SelfCareViewModel::class.java)
        epShared = EasyPayPreferenceManager(mContext)
        // The login JSON stored under "loginData" is parsed into LoginResponse; its subtype and
        // userId drive the layout below.
        val loginData = epShared.fromPreference("loginData","")
        val loginRes=Gson().fromJson(loginData,LoginResponse::class.java)
        val hotlineNo = epShared.fromPreference("HOTLINE","")
        // The hotline row is shown only when a non-empty "HOTLINE" value is stored.
        if(hotlineNo!=""){
            contentView.findViewById<LinearLayout>(R.id.llHotLine).visibility = View.VISIBLE
            contentView.findViewById<MMTextView>(R.id.tvPhone).text =hotlineNo
        }else{
            contentView.findViewById<LinearLayout>(R.id.llHotLine).visibility = View.GONE
        }


        userType = loginRes.subtype.toString()

        // Only subtype "C" counts as a customer. Any other value, including a null subtype (whose
        // toString gives "null"), takes the agent branch, which shows the agent id and hides the
        // upgrade and history buttons.
        if(userType =="C"){
            contentView.findViewById<MMTextView>(R.id.tvAgentId).visibility=View.GONE
            transferTypeCode = "CUSTMSC"
            FN="CUSTPC"
        }else{
            contentView.findViewById<MMTextView>(R.id.tvAgentId).visibility=View.VISIBLE
            contentView.findViewById<MMTextView>(R.id.tvAgentId).text="Agent Id: ${loginRes.userId}"
            transferTypeCode = "AGTMSC"
            FN="AGTPC"
            contentView.findViewById<MMButton>(R.id.btnUpdateAccount).visibility = View.GONE
            contentView.findViewById<MMButton>(R.id.btnHistory).visibility =View.GONE

        }

        // Each click builds a new OtpDialog. Its positive button reads the entered PIN and the
        // stored "phNumber" value.
        contentView.findViewById<MMButton>(R.id.btnHistory).setOnClickListener {
            transactionDialog = OtpDialog(mContext)
            transactionDialog.also {
                it.setTransferData(false)
                it.setPositiveButton(View.OnClickListener {
                    pin = transactionDialog.findViewById<OtpView>(R.id.etOtp).text.toString()
                    phNumber = epShared.fromPreference("phNumber","")

                    // Only the length is checked: "123" shakes and toasts, while "1234" or
                    // anything longer is sent.
                    if(pin.length<4){
                        val animShake = AnimationUtils.loadAnimation(mContext, R.anim.shake)
                        transactionDialog.findViewById<OtpView>(R.id.etOtp).startAnimation(animShake)

                        Toast.makeText(mContext,"Enter valid pin number! ",Toast.LENGTH_LONG).show()
                    }else{
                        // The loading dialog is shown here and dismissed by the minStatement
                        // observer when a result arrives.
                        viewModel.callMiniStatement(phNumber,pin,transferTypeCode)
                        loadingDialog.show()
                        transactionDialog.dismiss()
                    }
                })
                it.setNegativeButton(View.OnClickListener {
                    transactionDialog.dismiss()
                })
            }
            transactionDialog.show()
        }

        contentView.findViewById<ImageView>(R.id.ivDownArrow).setOnClickListener { dismiss() }

        contentView.findViewById<MMButton>(R.id.btnBillHistory).setOnClickListener {
            val title=getString(R.string.bills)
            startActivity(BillActivity.newIntent(mContext,title,"billHistory"))
        }

        contentView.findViewById<MMButton>(R.id.btnChangePin).setOnClickListener {
            changePinNumber()
        }

        contentView.findViewById<MMButton>(R.id.btnUpdateAccount).setOnClickListener {
            startActivity(UpgradeAccountStepOneActivity.newIntent(mContext))
        }

        // The host activity is finished before LoginActivity is started; activity!! throws if the
        // fragment is no longer attached.
        contentView.findViewById<MMButton>(R.id.btnLogOut).setOnClickListener {
            activity!!.finish()
            startActivity(LoginActivity.newIntent(mContext))
        }
        contentView.findViewById<MMButton>(R.id.btnFAQ).setOnClickListener {
            startActivity(FAQWebViewActivity.newIntent(mContext))
        }



    }

    /**
     * Both observers use this fragment as lifecycle owner, so results arrive only while it is
     * active.
     */
    private fun observeResponse() {

        dialog=ConfirmDialog(mContext)
        viewModel.minStatement!!.observe(this, Observer {
            // The loading dialog is closed on every emission, whether it succeeds or fails.
            if (loadingDialog.isShowing) loadingDialog.dismiss()

            val response =it.data
            if (response !=null){
                // "00" is success: the statement text is parsed and handed to
                // MiniStatementsActivity. With a null message nothing is shown.
                if (response.responseCode =="00"){
                    if (response.messageForMobileApp!=null){
                        val list =stringToArray(response.messageForMobileApp!!)
                        startActivity(MiniStatementsActivity.newIntent(mContext,list))
                    }
                }else{
                    // On any other code, a new ConfirmDialog shows responseMessage and only its
                    // positive button is wired, to dismiss.
                    dialog=ConfirmDialog(mContext)
                    dialog.setText("Ok","Cancel",response.responseMessage!!,false)
                    dialog.setPositiveButton(View.OnClickListener {
                        dialog.dismiss()
                    })
                    if (!dialog.isShowing)dialog.show()
                }
            }else{
                // Null data means no usable response, so the shared dialog shows a generic error.
                dialog.setText("Ok","Cancel","Sever Error.Please Try Again Soon",false)
                dialog.setPositiveButton(View.OnClickListener {
                    dialog.dismiss()
                })
                if (!dialog.isShowing)dialog.show()
            }



        })

        // Unlike the statement flow, nothing is shown while this request runs, so there is no
        // loading dialog to dismiss here.
        viewModel.changePin!!.observe(this, Observer {
            val res = it.data
            if (res !=null){
                when {
                    res.responseCode == "00" -> {
                        // The new PIN is written under "pin" only on "00", using changedPin set
                        // just before the request.
                        epShared.toPreference("pin",changedPin)
                        dialog.setText("Ok","Cancel",res.responseMessage!!,false)
                        confirmDialogShow(dialog)
                    }
                    // "1212" shows a two-button dialog: the positive button calls alreadyLogin,
                    // the negative one opens LoginActivity; both dismiss first.
                    res.responseCode =="1212" -> {
                        dialog.setText("Ok","Cancel","Already Login",true)
                        dialog.setPositiveButton(View.OnClickListener {
                            dialog.dismiss()
                            alreadyLogin()
                        })
                        dialog.setNegativeButton(View.OnClickListener {
                            dialog.dismiss()
                            startActivity(LoginActivity.newIntent(mContext))
                        })
                        if (!dialog.isShowing)dialog.show()
                    }
                    else -> {
                        dialog.setText("Ok","Cancel",res.responseMessage!!,false)
                        confirmDialogShow(dialog)
                    }
                }

            }else{
                dialog.setText("Ok","Cancel","Sever Error. Please try again later.",false)
                confirmDialogShow(dialog)
            }
        })
    }

    /**
     * Builds an AlertDialog from change_pin_layout. Submit checks current, new and confirm PIN in
     * that order, each needing exactly 4 characters after trim, and shakes only the first field
     * that fails. The new and confirm values are both passed to callChangePin as entered.
     */
    private fun changePinNumber() {
        val mAlertDialog = AlertDialog.Builder(mContext)
        val pinDialog = layoutInflater.inflate(R.layout.change_pin_layout,null)
        mAlertDialog.setView(pinDialog)
        val mAlertDialogShow = mAlertDialog.create()

        pinDialog.findViewById<Button>(R.id.btnCancel).setOnClickListener { mAlertDialogShow.dismiss() }

        pinDialog.findViewById<Button>(R.id.btnSubmit).setOnClickListener {
            val currentPin =pinDialog.findViewById<TextInputEditText>(R.id.etCurrentPin).text.toString().trim()
            val newPin = pinDialog.findViewById<TextInputEditText>(R.id.etNewPin).text.toString().trim()
            val confirmNewPin = pinDialog.findViewById<TextInputEditText>(R.id.etConfirmNewPin).text.toString().trim()

            val animShake = AnimationUtils.loadAnimation(mContext, R.anim.shake)

            if(currentPin.length != 4){
                // The safe call skips the shake if the layout has no such TextInputLayout; the
                // toast still shows.
                mAlertDialogShow.findViewById<TextInputLayout>(R.id.tilCurrentPin)?.startAnimation(animShake)
                Toast.makeText(mContext,"Enter valid current PIN Number!", Toast.LENGTH_LONG).show()
            }
            else if(newPin.length !=4){
                mAlertDialogShow.findViewById<TextInputLayout>(R.id.tilNewPin)?.startAnimation(animShake)
                Toast.makeText(mContext,"Enter valid new PIN Number!", Toast.LENGTH_LONG).show()
            }
            else if(confirmNewPin.length!=4){
                mAlertDialogShow.findViewById<TextInputLayout>(R.id.tilConfirmNewPin)?.startAnimation(animShake)
                Toast.makeText(mContext,"Enter valid confirm PIN Number!", Toast.LENGTH_LONG).show()
            }
            else{
                // Stored before the request so the changePin observer can persist it on success.
                changedPin = newPin
                viewModel.callChangePin(currentPin,newPin,confirmNewPin,FN)
                // The dialog closes as soon as the request is issued; the outcome appears later
                // through the changePin observer.
                mAlertDialogShow.dismiss()
            }
        }

        mAlertDialogShow.show()
    }


    /**
     * Wires the positive button to dismiss, and shows the dialog only when it is not already
     * showing, so a second result does not show it twice.
     */
    internal fun confirmDialogShow(confirmDialog: ConfirmDialog){
        confirmDialog.setPositiveButton(View.OnClickListener {
            confirmDialog.dismiss()
        })
        if (!confirmDialog.isShowing)confirmDialog.show()
    }

    // entries are separated by "| " (last piece dropped), fields by " * "; the date field starts after the first '.'
    internal  fun  stringToArray(message:String) :ArrayList<MiniStatementVO>{
        val listArray =ArrayList<MiniStatementVO>()
        // Example: "A.12/01 * DR * 500 * T1 * T2| B.13/01 * CR * 200 * T3 * T4| " splits into
        // three pieces, and the trailing empty one is dropped.
        val listItem =message.split("| ").dropLast(1)
        for (item in listItem){
            // Each entry needs at least five fields; fewer makes the index access throw. "A.12/01
            // * DR * 500 * T1 * T2" gives type "DR", amount "500", txnId1 "T1" and txnId2 "T2".
            val ministatement =item.split(" * ")
            listArray.add(MiniStatementVO().apply {
                type =ministatement[1]
                amount =ministatement[2]
                txnId1 =ministatement[3]
                txnId2 =ministatement[4]
                // "A.12/01" gives "12/01". With no '.', indexOf returns -1, so substring(0) keeps
                // the whole field.
                val date =ministatement[0].substring(ministatement[0].indexOf('.') + 1)
                this.date =date
            })


        }
        return  listArray
    }


    companion object {
        /**
         * Creates the fragment with no arguments; all its state is set up later in setupDialog.
         */
        fun newInstance(): SelfCareSlideShowFragment {
            return SelfCareSlideShowFragment()
        }
    }

}
