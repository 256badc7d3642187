/*
 * Lists the user's saved favourite transfers and lets them repeat one after entering a PIN.
 * onCreate sets up the view model, dialogs and adapter, attaches three LiveData observers, then
 * requests the favourites while a loading dialog shows. A missing or non-"00" favourites answer
 * triggers the error request. That observer retries on "00" or a RuntimeException, offers a login
 * choice on "1212", or shows the message and closes the screen. Tapping repeat fills the shared
 * fields and opens an OtpDialog, whose submit calls callRepeatFav; the answer comes back through
 * the sendMoney observer, which expects transactionDialog to have been created in clickRepeat.
 */
package com.mm.easypay.mobilemoney.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.mm.easypay.mobilemoney.FavouriteClickDelegate
import com.mm.easypay.mobilemoney.R
import com.mm.easypay.mobilemoney.adapters.FavouriteAdapter
import com.mm.easypay.mobilemoney.components.ConfirmDialog
import com.mm.easypay.mobilemoney.components.CustomDialog
import com.mm.easypay.mobilemoney.components.OtpDialog
import com.mm.easypay.mobilemoney.datas.FavouriteListVO
import com.mm.easypay.mobilemoney.datas.FavouriteResponse
import com.mm.easypay.mobilemoney.datas.FavouriteVO
import com.mm.easypay.mobilemoney.datas.XmlResponse
import com.mm.easypay.mobilemoney.exception.ErrorHandler
import com.mm.easypay.mobilemoney.networks.ApiResponse
import com.mm.easypay.mobilemoney.viewmodels.MainViewModel
import com.mukesh.OtpView

import kotlinx.android.synthetic.main.activity_favourite.*

import org.mmtextview.components.MMProgressDialog

/**
 * Implements FavouriteClickDelegate because the adapter is built with this activity as its
 * delegate, so item taps reach clickRepeat.
 */
class FavouriteActivity : BaseActivity(), FavouriteClickDelegate {

    private lateinit var adapter: FavouriteAdapter
    internal lateinit var viewModel: MainViewModel
    internal lateinit var dialog: ConfirmDialog
    internal lateinit var loadingDialog: MMProgressDialog
    internal lateinit var transactionDialog: OtpDialog

    /**
     * These fields are filled by clickRepeat and read when the PIN dialog's positive button sends
     * the repeat request.
     */
    private var pin = ""
    private var transferTypeCode = ""
    private var toCustmer = ""
    private var transferTypeId = ""
    private var amount = ""
    /**
     * Holds the transaction id of the last repeat answered with "00".
     */
    internal var tranxNum = ""
    /**
     * Never reassigned here, so every repeat request is sent with "WP".
     */
    private var requestCodeType = "WP"

    companion object {
        /**
         * FLAG_ACTIVITY_CLEAR_TOP reuses an instance already in the back stack and clears the
         * activities above it, instead of stacking another.
         */
        fun newIntent(context: Context): Intent {
            val intent = Intent(context, FavouriteActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_favourite)

        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayShowTitleEnabled(false)
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }
        toolbarTitle.text = getString(R.string.favourite)

        viewModel = ViewModelProviders.of(this).get(MainViewModel::class.java)
        dialog = ConfirmDialog(this)

        loadingDialog = CustomDialog().processingDialog(this)
        adapter = FavouriteAdapter(this, this)
        rcFavourite.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rcFavourite.adapter = adapter

        // Observers are attached before the first request. The loading dialog shown next stays up
        // until one of them dismisses it.
        observeResponse()

        viewModel.getFavourite()
        loadingDialog.show()
    }

    private fun observeResponse() {
        viewModel.getFavData().observe(this, Observer { response: ApiResponse<FavouriteResponse>? ->
            if (response?.data != null) {
                loadingDialog.dismiss()
                // Only "00" is success; for it, responseMessage carries the favourites list object
                // rather than text.
                if (response.data!!.responseCode == "00") {
                    setupList(response.data!!.responseMessage)
                } else {
                    viewModel.getFavouriteError()
                }
            } else {
                // Any failure (a parse error, or no answer at all) asks the error request, whose
                // observer shows the reason and closes the loading dialog.
                viewModel.getFavouriteError()
            }
        })

        viewModel.getFavErrorResponse().observe(this,
            androidx.lifecycle.Observer { response: ApiResponse<XmlResponse>? ->
                if (response?.data != null) {
                    loadingDialog.dismiss()
                    // "1212" offers a choice: Ok runs alreadyLogin, Cancel opens the login screen.
                    if (response.data!!.responseCode == "1212") {
                        dialog.setText("Ok", "Cancel", "Already Login", true)
                        dialog.setPositiveButton(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                dialog.dismiss()
                                alreadyLogin()
                            }
                        })
                        dialog.setNegativeButton(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                dialog.dismiss()
                                startActivity(LoginActivity.newIntent(this@FavouriteActivity))
                            }
                        })
                        dialog.show()

                    } else if (response.data!!.responseCode == "00") {
                        // The error request answered "00" re-runs the favourites request, which
                        // reports through the first observer again.
                        viewModel.getFavourite()
                    } else {
                        dialog.setText("OK", "no", response.data!!.responseMessage.toString() , false)
                        dialog.setPositiveButton(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                dialog.dismiss()
                                finish()
                            }
                        })
                        dialog.show()
                    }
                } else if (response?.error is RuntimeException) {
                    viewModel.getFavourite()
                } else {
                    loadingDialog.dismiss()

                    // Other failures are turned into a readable message by ErrorHandler; the
                    // dialog's Ok closes the screen.
                    val handlerResponse = response?.error?.let { ErrorHandler(this).getErrorMessage(it) }
                    dialog.setText("OK", "", handlerResponse.toString(), false)
                    dialog.setPositiveButton(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            dialog.dismiss()
                            finish()
                        }
                    })
                    dialog.show()
                }
            })

        // The loading dialog shown when the PIN was submitted is dismissed first, whatever the
        // answer.
        viewModel.sendMoney().observe(this, Observer { response: ApiResponse<XmlResponse>? ->
            loadingDialog.dismiss()
            if (response?.data != null) {
                // On "00" the transaction id is kept. Every other code except "1212", "101"
                // included, shows the server message the same way, and its Ok finishes the
                // activity.
                if (response.data!!.responseCode == "00") {
                    tranxNum = response.data!!.transactionId.toString()
                    showResponseDialog(false, response.data!!.responseMessage.toString())

                } else if (response.data!!.responseCode == "1212") {
                    // The PIN dialog is closed before offering the login choice, so the two
                    // dialogs do not overlap.
                    transactionDialog.dismiss()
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
                            startActivity(LoginActivity.newIntent(this@FavouriteActivity))
                        }
                    })
                    dialog.show()
                } else if (response.data!!.responseCode == "101") {
                    showResponseDialog(false, response.data!!.responseMessage.toString())
                } else {
                    showResponseDialog(false, response.data!!.responseMessage.toString())
                }
            } else {
                // With no data, a generic error is shown whose Ok only dismisses it, leaving the
                // user on the list.
                transactionDialog.dismiss()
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


    private fun setupList(data: FavouriteListVO?) {
        if (data != null) {
            // An empty or missing favList (no TT elements leave it null) shows the no-favourites
            // card.
            if (data.TTlist?.favList.isNullOrEmpty()) {
                cvNoFav.visibility = View.VISIBLE
            } else {
                cvNoFav.visibility = View.GONE
                // The isNullOrEmpty check above guarantees that TTlist and favList are non-null
                // here.
                val favList = data.TTlist!!.favList
                adapter.setNewDataList(favList)
            }
        } else {
            // A null list object hides the card and leaves the adapter's current rows untouched.
            cvNoFav.visibility = View.GONE
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        // Returns true for every item, so all menu selections count as handled here.
        return true
    }

    override fun clickRepeat(data: FavouriteVO) {
        // The url holds '|'-separated fields, each written as key_value
        val url = data.url?.split("|") ?: emptyList()
        // Only the text between the first and second '_' is kept. For
        // "x_1|amount_5000|y_2|to_0912" the amount is "5000" and the receiver "0912". A url with
        // fewer than four fields, or a field with no '_', throws an index exception.
        toCustmer = url[3].split("_")[1]
        transferTypeCode = data.transferTypeCode ?: ""
        transferTypeId = data.id ?: ""
        // A new OtpDialog replaces the field on each tap, and later dismiss calls act on the
        // newest one.
        transactionDialog = OtpDialog(this)
        amount = url[1].split("_")[1]

        // Person-to-person transfers show as "P2P"; any other type shows the favourite's name, or
        // blank when it has none.
        val paymentType :String = if (transferTypeCode == "CUSTP2P") {
            "P2P"
        }else{
            data.name ?: ""
        }
        val description = getString(R.string.transaction_datas, paymentType, toCustmer, data.amount)

        transactionDialog.setPaymentType(paymentType)
        transactionDialog.setMobileNumber(toCustmer)
        // The dialog displays data.amount, while the request sends the amount parsed from the url.
        transactionDialog.setAmount(data.amount)
        transactionDialog.setTransferData(true)
        transactionDialog.setPaymentTypeLabel(getString(R.string.payment_type))
        transactionDialog.setMobileNumberLabel(getString(R.string.mobile_number))
        transactionDialog.setAmountLabel(getString(R.string.amount))
        transactionDialog.setPositiveButton(object : View.OnClickListener {
            override fun onClick(v: View?) {

                pin = transactionDialog.findViewById<OtpView>(R.id.etOtp).text.toString()
                // PINs shorter than four characters shake the field and show a toast; no request
                // is sent and the dialog stays open.
                if (pin.length < 4) {
                    val animation = AnimationUtils.loadAnimation(this@FavouriteActivity, R.anim.shake)
                    transactionDialog.findViewById<OtpView>(R.id.etOtp).startAnimation(animation)
                    Toast.makeText(this@FavouriteActivity, "Enter valid pin number! ", Toast.LENGTH_LONG).show()
                } else {
                    // The request is sent before the PIN dialog closes and the loading dialog
                    // opens; the sendMoney observer later dismisses the loading dialog.
                    viewModel.callRepeatFav(amount, toCustmer, pin, transferTypeCode, transferTypeId, requestCodeType)
                    transactionDialog.dismiss()
                    loadingDialog.show()
                }
            }
        })

        transactionDialog.setNegativeButton(object : View.OnClickListener {
            override fun onClick(v: View?) {
                transactionDialog.dismiss()
            }
        })
        transactionDialog.show()
    }

    /**
     * Closes the PIN dialog, then shows the answer text; Ok finishes the activity. All callers
     * shown pass false for isHasFav.
     */
    internal fun showResponseDialog(isHasFav: Boolean, text: String) {
        transactionDialog.dismiss()
        dialog.setText("Ok", "Cancel", text, false)
        if (isHasFav) {
            dialog.isHasFavourite(true)
        } else {
            dialog.isHasFavourite(false)
        }

        dialog.setPositiveButton(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
                dialog.dismiss()
            }
        })
        dialog.show()
    }
}
