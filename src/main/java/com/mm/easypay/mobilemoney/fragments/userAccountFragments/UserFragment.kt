/*
 * Runs the signed-in customer's home screen. It shows an auto-scrolling advertisement banner,
 * builds a list of user items with two fixed entries at the front, lists a mini statement once a
 * PIN is entered, and wires buttons that open activities, web views or bottom sheets. onAttach
 * stores the context first, because onActivityCreated uses it to build the loading dialog, view
 * model and preference manager before it wires the clicks and subscribes to the view model's
 * LiveData. onResume refreshes the greeting and balances and clears the isSlideShow flag so a
 * sheet can open again.
 */
package com.mm.easypay.mobilemoney.fragments.userAccountFragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.mm.easypay.mobilemoney.R
import com.mm.easypay.mobilemoney.activities.AgentListActivity
import com.mm.easypay.mobilemoney.activities.BillActivity
import com.mm.easypay.mobilemoney.activities.CommonWebViewActivity
import com.mm.easypay.mobilemoney.activities.FavouriteActivity
import com.mm.easypay.mobilemoney.activities.MainActivity
import com.mm.easypay.mobilemoney.activities.UserWebViewActivity
import com.mm.easypay.mobilemoney.adapters.BannerAdapter
import com.mm.easypay.mobilemoney.adapters.MinStatementAdapter
import com.mm.easypay.mobilemoney.adapters.OnItemClickListener
import com.mm.easypay.mobilemoney.adapters.UserItemsAdapter
import com.mm.easypay.mobilemoney.components.AutoScrollViewPager
import com.mm.easypay.mobilemoney.components.ConfirmDialog
import com.mm.easypay.mobilemoney.components.CustomDialog
import com.mm.easypay.mobilemoney.components.OtpDialog
import com.mm.easypay.mobilemoney.datas.UserItemsVO
import com.mm.easypay.mobilemoney.fragments.BaseFragments.BaseFragment
import com.mm.easypay.mobilemoney.fragments.commonFragments.NewTouUpSlideShowFragment
import com.mm.easypay.mobilemoney.fragments.commonFragments.SelfCareSlideShowFragment
import com.mm.easypay.mobilemoney.utils.EasyPayPreferenceManager
import com.mm.easypay.mobilemoney.viewmodels.SelfCareViewModel

import kotlinx.android.synthetic.main.fragment_user.*
import kotlinx.android.synthetic.main.fragment_user.view.*

import org.mmtextview.components.MMProgressDialog
import com.mukesh.OtpView
import com.mm.easypay.mobilemoney.utils.AppConstant

class UserFragment : BaseFragment() {
    /**
     * Holds the bottom sheet opened most recently; each guarded button replaces it with a new
     * instance.
     */
    private lateinit var slideShowFragment: BottomSheetDialogFragment
    /**
     * Set in onAttach and used by the dialogs, the preference manager and every intent built here.
     */
    lateinit var mContext: Context
    lateinit var mHandler: Handler
    private lateinit var contentView: View
    private var userItemAdapter: UserItemsAdapter? = null
    /**
     * Rebuilt from scratch on each userItems emission whose data is not null.
     */
    private lateinit var userItems: ArrayList<UserItemsVO>

    lateinit var viewModelSelfCare: SelfCareViewModel
    lateinit var epShared: EasyPayPreferenceManager
    lateinit var dialog: ConfirmDialog
    lateinit var transactionDialog: OtpDialog
    lateinit var loadingDialog: MMProgressDialog
    /**
     * pin and phNumber are captured when the PIN dialog's positive button is pressed, and they
     * keep their last values afterwards.
     */
    var pin = ""
    var phNumber = ""
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Kept so that the observers and setupViewPager can reach vpBanner through the synthetic
        // view extensions.
        contentView = inflater.inflate(R.layout.fragment_user, container, false)

        return contentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Created before onClickActions and observeAdvertisement run, because the observers
        // dismiss it.
        loadingDialog = CustomDialog().loadingDialogNoMessage(mContext, "Loading, please wait...")
        // ViewModelProviders.of(this) scopes the view model to this fragment rather than to the
        // activity.
        viewModelSelfCare =
            ViewModelProviders.of(this).get(SelfCareViewModel::class.java)
        epShared = EasyPayPreferenceManager(mContext)

        mHandler = Handler()
        onClickActions()
        observeAdvertisement()
    }


    /**
     * Every observer uses the fragment as lifecycle owner, so callbacks arrive only while it is at
     * least started.
     */
    private fun observeAdvertisement() {
        val advertisementRef = viewModel.getAdvertisement()
        val userItemsRef = viewModelSelfCare.userItems
        // The !! throws if getAdvertisement returns null; later emissions rebuild the banner
        // adapter each time.
        advertisementRef!!.observe(this, Observer {
            if (it.data != null) {
                mAdvertisementList = it.data ?: emptyList()
                contentView.vpBanner.visibility = View.VISIBLE
                setupViewPager()
            } else {
                contentView.vpBanner.visibility = View.GONE
            }
        })
        // The loading dialog is dismissed on every emission, including those with null data.
        userItemsRef!!.observe(this, Observer {
            if (loadingDialog.isShowing) {
                loadingDialog.dismiss()
            }
            if (it.data != null) {
                // A fresh list per emission stops the fixed entries from piling up; for example, 3
                // fetched items give 5 entries, with bills at index 0 and voucher at index 1.
                userItems = arrayListOf()

                val voucherItemVo = UserItemsVO().apply {
                    labelMm = getString(R.string.voucher_transfer)
                    labelEn = getString(R.string.voucher_transfer)
                    logoUrl = "voucher"
                }
                val payItemVo = UserItemsVO().apply {
                    labelEn = getString(R.string.bills)
                    labelMm = getString(R.string.bills)
                    logoUrl = "bill"
                }

                // Bills and voucher transfer always come before the fetched items
                userItems.add(payItemVo)
                userItems.add(voucherItemVo)
                // An empty fetched list leaves only the two fixed entries.
                if (it.data!!.isNotEmpty()) {
                    userItems.addAll(it.data!!)
                }
            }
        })

        // Null data returns early through the label, so the adapter from a previous emission stays
        // in place.
        viewModelSelfCare.minStatement.observe(this, minStatementObserver@{

            if (it.data == null) {
                return@minStatementObserver
            }
            it.data?.let { minList ->
                val minStatementAdapter =
                    MinStatementAdapter(minList, OnItemClickListener { postion: Int ->

                    })



                // The safe call skips the update when the recycler view is not available.
                mMinStatementRecycler?.apply {
                    // The divider is added once; later emissions keep it.
                    if (itemDecorationCount == 0) addItemDecoration(
                        DividerItemDecoration(
                            mContext,
                            DividerItemDecoration.VERTICAL
                        )
                    )
                    // Each emission with data installs a new adapter built from that list.
                    setHasFixedSize(true)
                    adapter = minStatementAdapter
                }

            }
        })

    }


    override fun onResume() {
        super.onResume()
        // initView runs on every resume, so the name and balance views are refreshed whenever the
        // screen returns.
        initView()
        // Clearing the flag here re-enables the guarded buttons; no other method in this class
        // sets it back to false.
        isSlideShow = false

    }

    private fun initView() {
        // The greeting comes from loginData's member name.
        tvUserName.text = "Hi, " + loginData?.memberName
        // The loyalty-point and balance properties are pointed at this layout's TextViews, so
        // whatever writes through them updates this screen.
        tvLoyaltyPointMM = tvUserTotalPoints
        tvBalanceMM = tvCashBalance
    }

    private fun setupViewPager() {
        val adapter = BannerAdapter(childFragmentManager, mAdvertisementList)
        // If the layout has no vpBanner, nothing is configured or started.
        if (contentView.findViewById<AutoScrollViewPager>(R.id.vpBanner) != null) {
            contentView.vpBanner.setAdapter(adapter)
            // The banner cycles back to the start and scrolls automatically at the given interval.
            contentView.vpBanner.setInterval(5000)
            contentView.vpBanner.setCycle(true)
            contentView.vpBanner.startAutoScroll()

        }
    }

    private fun onClickActions() {
        btnCashInInfo.setOnClickListener {
            // activity?.let skips the launch when the fragment has no activity.
            activity?.let {
                // Only a "lang" value of exactly "en" selects the English query; any other value,
                // including the default "my", selects the other one.
                val url = AppConstant.serverUrl(if (epShared.fromPreference(
                        "lang",
                        "my"
                    ) == "en"
                ) "http://203.0.113.10:8381/epmp-middleware/cashin?lang=en" else "http://203.0.113.10:8381/epmp-middleware/cashin?lang=mm")
                // The URL goes through AppConstant.serverUrl and is passed under the "URL" extra.
                it.startActivity(Intent(it, CommonWebViewActivity::class.java).apply {
                    putExtra("URL", url)
                })
            }
        }
        btnUserTopUp.setOnClickListener {
            // The flag is set before the sheet is shown, so a second tap cannot stack another
            // sheet until onResume clears the flag.
            if (!isSlideShow) {
                isSlideShow = true
                slideShowFragment = NewTouUpSlideShowFragment.newInstance()
                slideShowFragment.show(
                    childFragmentManager,
                    slideShowFragment.tag
                )
            }

        }
        btnUserSendMoney.setOnClickListener {
            // Guarded by the same flag as top-up, so only one of these sheets opens at a time.
            if (!isSlideShow) {
                isSlideShow = true
                slideShowFragment = SendMoneySlideShowFragment.newInstance()
                slideShowFragment.show(
                    childFragmentManager,
                    slideShowFragment.tag
                )
            }

        }
        btnUserMerchantPay.setOnClickListener {
            // Uses the same one-sheet guard as the buttons above.
            if (!isSlideShow) {
                isSlideShow = true
                slideShowFragment = MerchantSlideShowFragment.newInstance()
                slideShowFragment.show(
                    childFragmentManager,
                    slideShowFragment.tag
                )
            }
        }
        btnUserVoucherTransfer.setOnClickListener {
            // Uses the same one-sheet guard as the buttons above.
            if (!isSlideShow) {
                isSlideShow = true
                slideShowFragment =
                    VoucherTransferFragment.newInstance()
                slideShowFragment.show(
                    childFragmentManager,
                    slideShowFragment.tag
                )
            }

        }
        btnDataPack.setOnClickListener {
            // The web-view buttons differ only in title and in the requestUrl fragment handed to
            // UserWebViewActivity.newIntent.
            val title = getString(R.string.data_pack)
            startActivity(
                UserWebViewActivity.newIntent(
                    mContext,
                    "&requestUrl=/mobile/payment/internet",
                    title
                )
            )
        }
        btnGift.setOnClickListener {
            val title = getString(R.string.gift_card)
            // The gift, internet and game buttons share one path and choose the item type through
            // its category parameter.
            startActivity(
                UserWebViewActivity.newIntent(
                    mContext,
                    "&requestUrl=/mobile/payment/giftcard?category=Gift Card",
                    title
                )
            )
        }
        btnInternet.setOnClickListener {
            val title = getString(R.string.internet_bills)
            startActivity(
                UserWebViewActivity.newIntent(
                    mContext,
                    "&requestUrl=/mobile/payment/giftcard?category=Internet",
                    title
                )
            )
        }
        btnGame.setOnClickListener {
            val title = getString(R.string.game)
            startActivity(
                UserWebViewActivity.newIntent(
                    mContext,
                    "&requestUrl=/mobile/payment/giftcard?category=Game",
                    title
                )
            )
        }
        btnUserBills.setOnClickListener {
            val title = getString(R.string.bills)
            // Passes "bill", the same token used as logoUrl for the fixed bills entry.
            startActivity(BillActivity.newIntent(mContext, title, "bill"))
        }
        btnSelfCare.setOnClickListener {
            if (!isSlideShow) {
                isSlideShow = true
                slideShowFragment =
                    SelfCareSlideShowFragment.newInstance()
                slideShowFragment.show(
                    childFragmentManager,
                    slideShowFragment.tag
                )
            }
        }
        btnAgent.setOnClickListener {
            startActivity(AgentListActivity.newIntent(mContext))
        }
        btnFavourite.setOnClickListener {
            startActivity(FavouriteActivity.newIntent(mContext))
        }
        btnHistory.setOnClickListener {
            // The customer's history is the mini statement, listed on this screen once the PIN is
            // given.
            transactionDialog = OtpDialog(mContext)
            transactionDialog.setPositiveButton {
                // The PIN is read from the dialog's OtpView, and the phone number comes from the
                // "phNumber" preference with an empty default.
                pin = transactionDialog.findViewById<OtpView>(R.id.etOtp).text.toString()
                phNumber = epShared.fromPreference("phNumber", "")
                // The result does not return here; it arrives later through the minStatement
                // observer, which fills the recycler.
                viewModelSelfCare.callMiniStatement(phNumber, pin, "CUSTMSC")
                transactionDialog.dismiss()
            }
            // Cancelling only closes the dialog, and no request is sent.
            transactionDialog.setNegativeButton { transactionDialog.dismiss() }
            transactionDialog.show()
        }
    }

}
