/*
 * Hosts the agent home screen, with a banner carousel of advertisements, a grid of buttons that
 * open bottom-sheet flows or activities, and a PIN-protected mini-statement request.
 * onActivityCreated builds the loading dialog, the self-care view model and the preference
 * manager, then registers observers and click handlers. Slide-show buttons share one isSlideShow
 * flag and one slideShowFragment slot, so only one sheet opens at a time until onResume clears the
 * flag. The history button asks the self-care view model for a statement, and its LiveData
 * observer either opens MiniStatementsActivity or shows an error dialog.
 */
package com.mm.easypay.mobilemoney.fragments.agentAccountFragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Toast
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.mm.easypay.mobilemoney.R
import com.mm.easypay.mobilemoney.activities.AgentListActivity
import com.mm.easypay.mobilemoney.activities.BillActivity
import com.mm.easypay.mobilemoney.activities.MiniStatementsActivity
import com.mm.easypay.mobilemoney.adapters.BannerAdapter
import com.mm.easypay.mobilemoney.components.AutoScrollViewPager
import com.mm.easypay.mobilemoney.components.ConfirmDialog
import com.mm.easypay.mobilemoney.components.CustomDialog
import com.mm.easypay.mobilemoney.components.OtpDialog
import com.mm.easypay.mobilemoney.datas.AdvertisementVO
import com.mm.easypay.mobilemoney.datas.MiniStatementResponse
import com.mm.easypay.mobilemoney.fragments.BaseFragments.BaseFragment
import com.mm.easypay.mobilemoney.fragments.commonFragments.NewTouUpSlideShowFragment
import com.mm.easypay.mobilemoney.fragments.commonFragments.SelfCareSlideShowFragment
import com.mm.easypay.mobilemoney.fragments.merchantAccountFragments.ReceivePaymentSlideShowFragment
import com.mm.easypay.mobilemoney.networks.ApiResponse
import com.mm.easypay.mobilemoney.utils.EasyPayPreferenceManager
import com.mm.easypay.mobilemoney.viewmodels.SelfCareViewModel
import com.mukesh.OtpView
import org.mmtextview.components.MMButton
import org.mmtextview.components.MMProgressDialog
import org.mmtextview.components.MMTextView

class AgentFragment : BaseFragment() {

    /**
     * Set in onAttach and used for every dialog, toast, intent and preference lookup, so none of
     * them can run before the fragment is attached.
     */
    lateinit var mContext: Context
    private lateinit var contentView: View
    /**
     * Holds whichever bottom sheet was opened last; each slide-show button overwrites it.
     */
    private lateinit var slideShowFragment: BottomSheetDialogFragment
    lateinit var loadingDialog: MMProgressDialog
    lateinit var viewModelSelfCare: SelfCareViewModel
    lateinit var transactionDialog: OtpDialog
    /**
     * Last PIN typed in the history dialog, kept between clicks and overwritten on each confirm.
     */
    var pin: String = ""
    internal lateinit var epShared: EasyPayPreferenceManager
    var phNumber: String = ""
    /**
     * Created in observeAdvertisement and replaced on each non-"00" statement reply; the null-data
     * branch reuses whichever instance is current.
     */
    lateinit var dialog: ConfirmDialog

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        contentView = inflater.inflate(R.layout.fragment_agents, container, false)
        return contentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The order matters: observeAdvertisement reads viewModelSelfCare and clickActions uses
        // epShared and loadingDialog, so all three must be set before those calls.
        loadingDialog = CustomDialog().processingDialog(mContext)
        // Scoped to this fragment, so the statement LiveData survives configuration changes along
        // with it.
        viewModelSelfCare = ViewModelProviders.of(this).get(SelfCareViewModel::class.java)
        epShared = EasyPayPreferenceManager(mContext)
        observeAdvertisement()
        clickActions()
    }

    private fun clickActions() {
        requireView().findViewById<MMButton>(R.id.btnTopUP).setOnClickListener {
            // The flag stops a double tap from stacking two sheets; it is only set back to false
            // in onResume.
            if (!isSlideShow) {
                isSlideShow = true
                slideShowFragment = NewTouUpSlideShowFragment.newInstance()
                slideShowFragment.show(this@AgentFragment.childFragmentManager, slideShowFragment.tag)
            }
        }
        requireView().findViewById<MMButton>(R.id.btnCashIn).setOnClickListener {
            if (!isSlideShow) {
                isSlideShow = true
                slideShowFragment = CashInSlideShowFragment.newInstance()
                slideShowFragment.show(this@AgentFragment.childFragmentManager, slideShowFragment.tag)
            }
        }
        requireView().findViewById<MMButton>(R.id.btnCashOut).setOnClickListener {
            if (!isSlideShow) {
                isSlideShow = true
                slideShowFragment = CashOutSlideShowFragment.newInstance()
                slideShowFragment.show(this@AgentFragment.childFragmentManager, slideShowFragment.tag)
            }
        }
        requireView().findViewById<MMButton>(R.id.btnOTCSendMoney).setOnClickListener {
            if (!isSlideShow) {
                isSlideShow = true
                slideShowFragment = OTCSendMoneyFragment.newInstance()
                slideShowFragment.show(this@AgentFragment.childFragmentManager, slideShowFragment.tag)
            }
        }
        requireView().findViewById<MMButton>(R.id.btnOTCCashOut).setOnClickListener {
            if (!isSlideShow) {
                isSlideShow = true
                slideShowFragment = OTCCashOutFragment.newInstance()
                slideShowFragment.show(this@AgentFragment.childFragmentManager, slideShowFragment.tag)
            }
        }
        requireView().findViewById<MMButton>(R.id.btnB2BPayment).setOnClickListener {
            if (!isSlideShow) {
                isSlideShow = true
                slideShowFragment = P2PTransferFragment.newInstance()
                slideShowFragment.show(this@AgentFragment.childFragmentManager, slideShowFragment.tag)
            }
        }
        requireView().findViewById<MMButton>(R.id.btnRedeemVoucher).setOnClickListener {
            if (!isSlideShow) {
                isSlideShow = true
                slideShowFragment = RedeemVoucherFragment.newInstance()
                slideShowFragment.show(this@AgentFragment.childFragmentManager, slideShowFragment.tag)
            }
        }
        requireView().findViewById<MMButton>(R.id.btnReceivePayments).setOnClickListener {
            if (!isSlideShow) {
                isSlideShow = true
                slideShowFragment = ReceivePaymentSlideShowFragment.newInstance()
                slideShowFragment.show(this@AgentFragment.childFragmentManager, slideShowFragment.tag)
            }
        }
        requireView().findViewById<MMButton>(R.id.btnHistory).setOnClickListener {
            // A new OtpDialog is built on every tap, so the PIN field starts empty each time.
            transactionDialog = OtpDialog(mContext)
            transactionDialog.setTransferData(false)
            transactionDialog.setPositiveButton {
                val otpView = transactionDialog.findViewById<OtpView>(R.id.etOtp)
                pin = otpView.text.toString()
                // PINs shorter than four characters are rejected: "123" shakes the field and shows
                // a toast with the dialog left open, while "1234" moves on to the request.
                if (pin.length < 4) {
                    var animShake = AnimationUtils.loadAnimation(mContext, R.anim.shake)
                    transactionDialog.findViewById<OtpView>(R.id.etOtp).startAnimation(animShake)
                    Toast.makeText(mContext, "Enter valid pin number! ", Toast.LENGTH_LONG).show()
                } else {
                    // The phone number comes from preferences under "phNumber" and is empty if
                    // never stored; the result arrives through the minStatement observer, not
                    // here.
                    phNumber = epShared.fromPreference("phNumber", "")
                    viewModelSelfCare.callMiniStatement(phNumber, pin, "AGTMSC")
                    // The loading dialog is shown after the request starts and is dismissed by the
                    // minStatement observer when any reply comes in.
                    loadingDialog.show()
                    transactionDialog.dismiss()
                }
            }
            transactionDialog.setNegativeButton { transactionDialog.dismiss() }
            transactionDialog.show()
        }
        requireView().findViewById<MMButton>(R.id.btnAgent).setOnClickListener {
            startActivity(AgentListActivity.newIntent(mContext))
        }
        requireView().findViewById<MMButton>(R.id.btnSelfCare).setOnClickListener {
            if (!isSlideShow) {
                isSlideShow = true
                slideShowFragment = SelfCareSlideShowFragment.newInstance()
                slideShowFragment.show(this@AgentFragment.childFragmentManager, slideShowFragment.tag)
            }
        }
        requireView().findViewById<MMButton>(R.id.btnBillPayments).setOnClickListener {
            startActivity(BillActivity.newIntent(mContext, getString(R.string.bills), "bill"))
        }
        requireView().findViewById<MMButton>(R.id.btnOTCPay).setOnClickListener {
            startActivity(BillActivity.newIntent(mContext, getString(R.string.bills), "otc"))
        }
    }

    private fun observeAdvertisement() {
        // The advertisement response drives banner visibility: null data hides the pager, and any
        // non-null list is stored in mAdvertisementList before setupViewPager reads it.
        viewModel.getAdvertisement()!!.observe(this, androidx.lifecycle.Observer<ApiResponse<List<AdvertisementVO>>> {
            it?.data.apply {
                if (this != null) {
                    mAdvertisementList = this
                    contentView.findViewById<AutoScrollViewPager>(R.id.vpBanner).visibility = View.VISIBLE
                    setupViewPager()
                } else contentView.findViewById<AutoScrollViewPager>(R.id.vpBanner).visibility = View.GONE
            }
        })
        dialog = ConfirmDialog(mContext)
        // Registered once with the fragment as lifecycle owner, so the observer runs for each
        // value the view model posts while the fragment is active.
        viewModelSelfCare.minStatement!!.observe(this, androidx.lifecycle.Observer<ApiResponse<MiniStatementResponse>> {
            // The loading dialog is dismissed first so that a success, an error or a null reply
            // never leaves the spinner up.
            if (loadingDialog.isShowing)loadingDialog.dismiss()
            it?.data?.apply {
                // Only response code "00" counts as success, and even then MiniStatementsActivity
                // opens only when messageForMobileApp is present; a "00" reply without a message
                // shows nothing.
                if (responseCode.equals("00")) {
                    if (messageForMobileApp != null) {
                        startActivity(MiniStatementsActivity.newIntent(mContext, stringToArray(messageForMobileApp!!)))
                    }
                } else {
                    dialog = ConfirmDialog(mContext)
                    // Falls back to a generic server-error text when the reply carries no
                    // responseMessage.
                    dialog.setText("Ok", "Cancel", (this.responseMessage ?: "Sever Error.Please Try Again Soon"), false)
                    dialog.setPositiveButton { dialog.dismiss() }
                    if (!dialog.isShowing) dialog.show()
                }
            } ?: run {
                dialog.setText("Ok", "Cancel", ("Sever Error.Please Try Again Soon"), false)
                dialog.setPositiveButton { dialog.dismiss() }
                if (!dialog.isShowing) dialog.show()
            }
        }
        )

    }

    /**
     * Called each time advertisement data arrives, so the pager gets a fresh BannerAdapter over
     * the current list and auto-scroll is restarted.
     */
    private fun setupViewPager() {
        val adapter = BannerAdapter(this@AgentFragment.childFragmentManager, mAdvertisementList)
        if (contentView.findViewById<AutoScrollViewPager>(R.id.vpBanner) != null) {
            contentView.findViewById<AutoScrollViewPager>(R.id.vpBanner).adapter = adapter
            // Sets the auto-scroll interval to 5000 and enables cycling before scrolling starts.
            contentView.findViewById<AutoScrollViewPager>(R.id.vpBanner).setInterval(5000)
            contentView.findViewById<AutoScrollViewPager>(R.id.vpBanner).setCycle(true)
            contentView.findViewById<AutoScrollViewPager>(R.id.vpBanner).startAutoScroll()
        }
    }

    override fun onResume() {
        super.onResume()
        // The greeting and balance view are refreshed on every resume, so a change in loginData
        // shows up on return to this screen.
        initView()
        // Clearing the flag here is what lets a slide-show button open a sheet again.
        isSlideShow = false
    }

    private fun initView() {
        requireView().findViewById<MMTextView>(R.id.tvUserName).text = "Hi, " + loginData?.memberName
        // Hands the cash-balance view to tvBalanceMM so that code outside this method can update
        // the balance text.
        tvBalanceMM = requireView().findViewById<MMTextView>(R.id.tvCashBalance)
    }
}
