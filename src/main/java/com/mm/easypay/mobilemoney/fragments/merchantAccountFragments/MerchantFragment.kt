/*
 * Shows a merchant home screen with a rotating advertisement banner, buttons that open
 * bottom-sheet slide shows or activities, and a PIN prompt that requests a mini statement.
 * onAttach keeps the context, onCreateView inflates the layout, and onActivityCreated builds the
 * view model, preference manager and loading dialog before it wires the clicks and observers, so
 * the lateinit fields are set before any listener can use them. A mini statement request goes out
 * through SelfCareViewModel.callMiniStatement and its result comes back on the minStatement
 * LiveData, which opens MiniStatementsActivity or shows a ConfirmDialog. The isSlideShow flag
 * stops a second sheet from opening until onResume clears it.
 */
package com.mm.easypay.mobilemoney.fragments.merchantAccountFragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.mm.easypay.mobilemoney.R
import com.mm.easypay.mobilemoney.activities.AgentListActivity
import com.mm.easypay.mobilemoney.activities.MiniStatementsActivity
import com.mm.easypay.mobilemoney.adapters.BannerAdapter
import com.mm.easypay.mobilemoney.components.ConfirmDialog
import com.mm.easypay.mobilemoney.components.CustomDialog
import com.mm.easypay.mobilemoney.components.OtpDialog
import com.mm.easypay.mobilemoney.datas.AdvertisementVO
import com.mm.easypay.mobilemoney.datas.MiniStatementResponse
import com.mm.easypay.mobilemoney.fragments.BaseFragments.BaseFragment
import com.mm.easypay.mobilemoney.fragments.commonFragments.NewTouUpSlideShowFragment
import com.mm.easypay.mobilemoney.fragments.commonFragments.SelfCareSlideShowFragment
import com.mm.easypay.mobilemoney.networks.ApiResponse
import com.mm.easypay.mobilemoney.utils.EasyPayPreferenceManager
import com.mm.easypay.mobilemoney.viewmodels.SelfCareViewModel
import com.mukesh.OtpView
import kotlinx.android.synthetic.main.fragment_merchant.*
import kotlinx.android.synthetic.main.fragment_merchant.view.*
import org.mmtextview.components.MMProgressDialog

class MerchantFragment : BaseFragment() {
    private lateinit var viewModelSelfCare: SelfCareViewModel
    private lateinit var contentView: View
    private lateinit var mContext: Context
    /**
     * Shows mini statement errors; it is first created in observeAdvertisement and replaced on
     * each error response that carries data.
     */
    internal lateinit var dialog: ConfirmDialog
    internal lateinit var transactionDialog: OtpDialog
    internal lateinit var loadingDialog: MMProgressDialog
    /**
     * Holds the last PIN typed into the OTP dialog; it is sent only when it has at least four
     * characters.
     */
    internal var pin: String = ""
    private lateinit var epShared: EasyPayPreferenceManager
    /**
     * Read from preferences under the key "phNumber" each time a PIN is submitted, with "" as the
     * default.
     */
    internal var phNumber: String = ""
    /**
     * The sheet shown most recently; each click that passes the isSlideShow guard replaces it.
     */
    private lateinit var slideShowFragment: BottomSheetDialogFragment

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Kept for dialogs, toasts, intents and the preference manager throughout the fragment.
        mContext = context
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        contentView = inflater.inflate(R.layout.fragment_merchant, container, false)
        return contentView
    }

    /**
     * The order matters: the loading dialog and preference manager must exist before clickActions
     * and the mini statement observer can use them. The synthetic view lookups in clickActions
     * work only because the view from onCreateView already exists.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        viewModelSelfCare = ViewModelProviders.of(this).get(SelfCareViewModel::class.java)
        epShared = EasyPayPreferenceManager(mContext)
        loadingDialog = CustomDialog().processingDialog(mContext)
        clickActions()
        observeAdvertisement()

    }

    private fun observeAdvertisement() {

        // The !! means a null LiveData from getAdvertisement throws here. Non-null data shows the
        // banner and builds a new adapter, even when the list is empty; null data hides the
        // banner.
        viewModel.getAdvertisement()!!.observe(this, object : Observer<ApiResponse<List<AdvertisementVO>>> {
            override fun onChanged(response: ApiResponse<List<AdvertisementVO>>) {

                if (response.data != null) {
                    mAdvertisementList = response.data ?: emptyList()
                    contentView.vpBanner.visibility = View.VISIBLE
                    setupViewPager()
                } else {
                    contentView.vpBanner.visibility = View.GONE
                }
            }

        })

        /*Mini Statement Observe*/

        dialog = ConfirmDialog(mContext)
        // Bound to this fragment's lifecycle. Each emission first dismisses the loading dialog
        // that the PIN submit showed.
        viewModelSelfCare.minStatement.observe(this, object : Observer<ApiResponse<MiniStatementResponse>> {
            override fun onChanged(response: ApiResponse<MiniStatementResponse>) {
                if (loadingDialog.isShowing)
                    loadingDialog.dismiss()
                if (response.data != null) {

                    // "00" is treated as success; any other code shows the server's
                    // responseMessage, or a fixed fallback when that is null.
                    if (response.data!!.responseCode.equals("00")) {

                        response.data!!.let {
                            if (it?.messageForMobileApp != null) {
                                // The raw message is split by stringToArray into the list the
                                // statement screen displays. When messageForMobileApp is null
                                // nothing is shown at all, neither a screen nor a dialog.
                                val list = stringToArray(it?.messageForMobileApp!!)
                                startActivity(MiniStatementsActivity.newIntent(mContext, list))
                            }
                        }
                    } else {
                        dialog = ConfirmDialog(mContext)
                        dialog.setText("Ok", "Cancel", response.data!!.responseMessage ?: "Sever Error.Please Try Again Soon", false)
                        dialog.setPositiveButton(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                dialog.dismiss()
                            }

                        })
                        if (!dialog.isShowing) {
                            dialog.show()
                        }
                    }
                } else {
                    // With no data, the dialog created in observeAdvertisement or by the last
                    // error is reused; the isShowing check keeps it from being shown twice.
                    dialog.setText("Ok", "Cancel", "Sever Error.Please Try Again Soon", false)
                    dialog.setPositiveButton(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            dialog.dismiss()
                        }

                    })
                    if (!dialog.isShowing) {
                        dialog.show()
                    }
                }
            }

        })
    }

    private fun setupViewPager() {
        // A new adapter is built on every advertisement emission, so the pager always reflects the
        // latest list.
        val adapter = BannerAdapter(childFragmentManager, mAdvertisementList)
        contentView?.let {
            contentView?.vpBanner?.let {
                contentView?.vpBanner?.adapter = adapter
                // Sets an auto-scroll interval of 5000 and turns on cycling, so the banner wraps
                // back to the first page before scrolling starts.
                contentView?.vpBanner?.setInterval(5000)
                contentView?.vpBanner?.setCycle(true)
                contentView.vpBanner.startAutoScroll()
            }
        }
    }

    private fun clickActions() {

        // All four slide-show buttons share one guard: the first tap sets isSlideShow and later
        // taps do nothing. In this class only onResume clears the flag.
        btnTopUP.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!isSlideShow) {
                    isSlideShow = true
                    slideShowFragment = NewTouUpSlideShowFragment.newInstance()
                    slideShowFragment.show(childFragmentManager, slideShowFragment.tag)
                }
            }

        })

        btnSelfCare.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!isSlideShow) {
                    isSlideShow = true
                    slideShowFragment = SelfCareSlideShowFragment.newInstance()
                    slideShowFragment.show(childFragmentManager, slideShowFragment.tag)
                }
            }
        })

        btnReceivePayment.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!isSlideShow) {
                    isSlideShow = true
                    slideShowFragment = ReceivePaymentSlideShowFragment.newInstance()
                    slideShowFragment.show(childFragmentManager, slideShowFragment.tag)
                }
            }
        })

        btnQrCode.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!isSlideShow) {
                    isSlideShow = true
                    slideShowFragment = QRCodeSlideShowFragment.newInstance()
                    slideShowFragment.show(childFragmentManager, slideShowFragment.tag)
                }
            }
        })

        btnHistory.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // A new OTP dialog is built on every tap, so no PIN from an earlier attempt
                // remains in it.
                transactionDialog = OtpDialog(mContext)
                transactionDialog.setPositiveButton(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        pin = transactionDialog.findViewById<OtpView>(R.id.etOtp).text.toString()

                        // For example, "123" has length 3, so the field shakes and a toast
                        // appears; "1234" passes.
                        if (pin.length < 4) {
                            val animShake = AnimationUtils.loadAnimation(mContext, R.anim.shake)
                            transactionDialog.findViewById<OtpView>(R.id.etOtp).startAnimation(animShake)
                            Toast.makeText(mContext, "Enter valid pin number! ", Toast.LENGTH_LONG).show()
                        } else {
                            phNumber = epShared.fromPreference("phNumber", "")
                            // Sends the stored phone number, the PIN and the fixed code "AGTMSC";
                            // the answer arrives later in the minStatement observer.
                            viewModelSelfCare.callMiniStatement(
                                phNumber,
                                pin, "AGTMSC"
                            )
                            // Shown after the request starts and dismissed when the observer
                            // receives a response.
                            loadingDialog.show()
                            transactionDialog.dismiss()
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
        })

        btnAgent.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(AgentListActivity.newIntent(mContext))
            }

        })
    }

    /**
     * Runs each time the screen comes back to the front, so the greeting and balance view are
     * refreshed and the slide-show buttons work again.
     */
    override fun onResume() {
        super.onResume()
        initView()
        isSlideShow = false
    }

    private fun initView() {
        // If loginData or memberName is null, Kotlin's string template prints "Hi, null".
        tvUserName.setText("Hi, ${loginData?.memberName}")
        // Points the tvBalanceMM reference at this layout's cash balance view on every resume.
        tvBalanceMM = tvCashBalance
    }

}
