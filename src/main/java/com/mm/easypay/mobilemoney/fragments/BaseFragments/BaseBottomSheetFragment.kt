/*
 * Provides a base bottom sheet dialog fragment that subclasses extend for a shared theme,
 * analytics screen tracking, a full-height layout and an OTP re-login flow. onAttach stores the
 * context and analytics instance that onResume, the dialogs and the OTP calls all rely on, so none
 * of them may run before attach. The OTP flow starts in alreadyLogin, whose send observer stores
 * the auth part of the reply through getOtpAuth and opens showOtpDialog. The code entered there
 * goes back to the view model, and the verify observer either opens the main screen or offers a
 * retry. On destroy, a BaseFragment parent is told the slide is gone and to refresh its balance.
 */
package com.mm.easypay.mobilemoney.fragments.BaseFragments

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.firebase.analytics.FirebaseAnalytics
import com.mm.easypay.mobilemoney.R
import com.mm.easypay.mobilemoney.activities.LoginActivity
import com.mm.easypay.mobilemoney.activities.MainActivity
import com.mm.easypay.mobilemoney.components.ConfirmDialog
import com.mm.easypay.mobilemoney.components.OtpDialog
import com.mm.easypay.mobilemoney.utils.AppConstant
import com.mm.easypay.mobilemoney.utils.EasyPayPreferenceManager
import com.mm.easypay.mobilemoney.viewmodels.LoginViewModel
import com.mukesh.OtpView

open class BaseBottomSheetFragment : BottomSheetDialogFragment() {

    /**
     * Set in onAttach. Every dialog and the preference manager are built from it, so those methods
     * throw if called before attach.
     */
    private lateinit var mContext: Context
    private lateinit var epSharedPreferences: EasyPayPreferenceManager
    private lateinit var loginViewModel: LoginViewModel
    lateinit var mFirebaseAnalytics: FirebaseAnalytics
    /**
     * Auth code sent with the entered OTP on verification. getOtpAuth replaces it when a send
     * succeeds; otherwise the initial value is sent.
     */
    private var otpAuth: String = "0000"
    private var otp: String = ""
    /**
     * Read from preferences in alreadyLogin and reused by showOtpDialog, so the OTP dialog must
     * not be opened before alreadyLogin has run.
     */
    private lateinit var phNumber: String
    private lateinit var otpDialog: OtpDialog
    /**
     * Shared by both observers. A reply with data replaces it with a new dialog, while the
     * null-data branches reuse the existing one if set.
     */
    private lateinit var confirmDialog: ConfirmDialog
    /**
     * Exposed as a plain public Java field with no getter or setter.
     */
    @JvmField
    var isOtpShowing = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // Logs the concrete subclass name, not BaseBottomSheetFragment, as both the screen name
        // and the class override.
        mFirebaseAnalytics.setCurrentScreen(requireActivity(), javaClass.simpleName, javaClass.simpleName)
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        dialog.setCanceledOnTouchOutside(true)
        // The custom navigation bar background is applied only on API 27 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            dialog.let {
                setWhiteNavigationBar(it)
            }
        }
    }

    // Expands the sheet to the screen height minus the action bar and status bar.
    fun screenHeight(contentView: View) {
        // Assumes contentView already sits in the sheet's CoordinatorLayout container; the casts
        // throw otherwise.
        val mLayoutParams = (contentView.parent as View).layoutParams as CoordinatorLayout.LayoutParams
        val behavior = mLayoutParams.behavior
        behavior?.let {
            if (behavior is BottomSheetBehavior) {
                // Registers the callback so that dragging the sheet to hidden dismisses the
                // fragment.
                behavior.setBottomSheetCallback(mBottomSheetBehaviorCallback)
            }
        }

        val tv = TypedValue()
        // Resolves the theme's action bar size into pixels, or 0 if the attribute does not
        // resolve.
        val actionBarHeight = if (activity!!.theme.resolveAttribute(R.attr.actionBarSize, tv, true))
            TypedValue.complexToDimensionPixelSize(tv.data, resources
                    .displayMetrics)
        else 0
        // Looks up the platform status bar dimension by name. An id of 0 means it was not found,
        // so the height falls back to 0.
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        val statusBarHeight = if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0

        val parent = contentView.parent as View
        parent.setFitsSystemWindows(true)
        val bottomSheetBehavior : BottomSheetBehavior<*> = BottomSheetBehavior.from(parent)
        contentView.measure(0, 0)
        val screen = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(screen)
        val screenHeight = screen.heightPixels

        // Example: with a 1920 px screen, a 112 px action bar and a 48 px status bar, the peek
        // height is 1920 and the container height is 1760. Because the peek is at least the
        // sheet's height, the collapsed state already shows the whole sheet.
        bottomSheetBehavior.peekHeight = screenHeight
        mLayoutParams.height = screenHeight - actionBarHeight - statusBarHeight
        // Reassigning the params makes the new height take effect.
        parent.layoutParams = mLayoutParams
    }

    private val mBottomSheetBehaviorCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
           // Dismissing on STATE_HIDDEN removes the fragment once the user swipes the sheet away,
           // instead of leaving a hidden dialog attached.
           if(newState == BottomSheetBehavior.STATE_HIDDEN){
                dismiss()
            }
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {
        }
    }

    override fun getTheme(): Int {
        return R.style.BottomSheetDialogTheme
    }

    /**
     * Sends an OTP to the phone number stored under "phNumber" and observes both the send result
     * and the verify result. The observers are tied to this fragment's lifecycle and added by the
     * first call only.
     */
    fun alreadyLogin() {
        // ViewModelProviders.of(this) scopes the view model to this fragment, so repeated calls
        // get the same instance and the same LiveData.
        loginViewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
        epSharedPreferences = EasyPayPreferenceManager(mContext)
        phNumber = epSharedPreferences.fromPreference("phNumber", "")
        // The send runs before the observer check, so every call resends the code even when
        // observers already exist.
        loginViewModel.callSendOtp(phNumber)
        // Existing observers mean an earlier call registered both, so returning here avoids
        // stacking duplicate dialogs for each reply.
        if (loginViewModel.otp!!.hasObservers()) return
        loginViewModel.otp!!.observe(this, Observer { response ->
            if (response.data != null) {
                confirmDialog = ConfirmDialog(mContext)
                // A responseCode of "00" is treated as success.
                if (response.data!!.responseCode == "00") {
                    // Must run before the user can submit the OTP, because the verify call sends
                    // otpAuth.
                    getOtpAuth(response.data!!.responseMessage)
                    confirmDialog.setText("Ok", "Cancel", "Otp Sent", false)
                    confirmDialog.setPositiveButton(View.OnClickListener {
                        confirmDialog.dismiss()
                        showOtpDialog()
                    })
                    confirmDialog.show()
                } else {
                    confirmDialog.setText("Ok", "Cancel", response.data!!.responseMessage!!, false)
                    confirmDialog.setPositiveButton(View.OnClickListener {
                        confirmDialog.dismiss()
                    })
                    if(!confirmDialog.isShowing)
                        confirmDialog.show()
                }
            } else {
                // With null data the existing dialog is reused if there is one; the isInitialized
                // check keeps the lateinit from throwing.
                if (!this::confirmDialog.isInitialized)
                    confirmDialog = ConfirmDialog(mContext)
                confirmDialog.setText("Ok", "Cancel", "Sever Error.Please Try Again Soon", false)
                confirmDialog.setPositiveButton(View.OnClickListener {
                    confirmDialog.dismiss()
                })
                if(!confirmDialog.isShowing)
                confirmDialog.show()
            }
        })

        loginViewModel.verOtpResponse!!.observe(this, Observer { response ->
            if (response.data != null) {
                confirmDialog = ConfirmDialog(mContext)
                if (response.data!!.responseCode == "00") {
                    // Successful verification opens MainActivity; this fragment is not dismissed
                    // here.
                    startActivity(Intent(mContext, MainActivity::class.java))
                } else {
                    confirmDialog.setText("Ok", "Cancel", response.data!!.responseMessage!!, false)
                    confirmDialog.setPositiveButton(View.OnClickListener {
                        confirmDialog.dismiss()
                        confirmDialog.cancel()
                        // After a failed verification, the OTP dialog opens again so the user can
                        // retry with the same otpAuth.
                        showOtpDialog()
                    })
                    if(!confirmDialog.isShowing)
                        confirmDialog.show()
                }
            } else {
                if (!this::confirmDialog.isInitialized)
                    confirmDialog = ConfirmDialog(mContext)
                confirmDialog.setText("Ok", "Cancel", "Sever Error.Please Try Again Soon", false)
                confirmDialog.setPositiveButton(View.OnClickListener {
                    confirmDialog.dismiss()
                })
                if(!confirmDialog.isShowing)
                confirmDialog.show()
            }
        })
    }

    // The OTP auth code follows " - " in the response message.
    fun getOtpAuth(responseMessage: String?) {
        // Example: "Sent - 4821" splits into ["Sent", "4821"], so otpAuth becomes "4821". A
        // message without the separator yields one element and result[1] throws, and a null
        // message throws at the !! operator.
        val result = responseMessage!!.split(" - ")
        otpAuth = result[1]
    }

    fun showOtpDialog() {
        otpDialog = OtpDialog(mContext)
        otpDialog.setOtp(true)
        otpDialog.setPositiveButton(View.OnClickListener {
            // Reads the code before the same field is cleared below.
            otp = otpDialog.findViewById<OtpView>(R.id.etOtp).text.toString()
            // Uses the phNumber and loginViewModel set by alreadyLogin. The reply arrives through
            // the verOtpResponse observer.
            loginViewModel.callVerOtp(phNumber, otpAuth, otp)
            otpDialog.findViewById<OtpView>(R.id.etOtp).text?.clear()
            otpDialog.dismiss()
        })
        otpDialog.setNegativeButton(View.OnClickListener {
            otpDialog.dismiss()
            // Declining the OTP sends the user to the login screen.
            startActivity(LoginActivity.newIntent(mContext))
        })

        otpDialog.show()
    }

    private fun setWhiteNavigationBar(dialog: Dialog) {
        val window = dialog.window
        if (window != null) {
            val metrics = DisplayMetrics()
            window.windowManager.defaultDisplay.getMetrics(metrics)
            val dimDrawable = GradientDrawable()
            val navigationBarDrawable = GradientDrawable()
            navigationBarDrawable.shape = GradientDrawable.RECTANGLE
            navigationBarDrawable.setColor(-0x1)
            val layers = arrayOf<Drawable>(dimDrawable, navigationBarDrawable)

            val windowBackground = LayerDrawable(layers)
            // The top inset equal to the display height pushes the solid layer below that height,
            // so it fills only the part of the window beyond it, such as behind the navigation
            // bar. The empty dim layer covers the rest.
            windowBackground.setLayerInsetTop(1, metrics.heightPixels)

            window.setBackgroundDrawable(windowBackground)
        }
    }

    fun showSettingsDialog() {
        val builder = AlertDialog.Builder(mContext)
        builder.setTitle("Need Permissions")
        builder.setMessage("This app needs permission to use this feature. You can grant them in app settings.")
        builder.setPositiveButton("GOTO SETTINGS", DialogInterface.OnClickListener { dialog, which ->
            dialog.cancel()
            openSettings()
        })
        builder.setNegativeButton("Cancel", DialogInterface.OnClickListener { dialog, which -> dialog.cancel() })
        builder.show()
    }

    private fun openSettings() {
        // Opens this app's details page in system settings. The result returns to onActivityResult
        // under AppConstant.SETTING_REQUEST.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri: Uri = Uri.fromParts("package", mContext.packageName, null)
        intent.data = uri
        startActivityForResult(intent, AppConstant.SETTING_REQUEST)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only a BaseFragment parent is notified. With any other parent, or none, nothing happens.
        if (parentFragment is BaseFragment) {
            val baseFragment: BaseFragment = parentFragment as BaseFragment
            baseFragment.isSlideShow = false
            baseFragment.callBalance()
        }
    }

    fun setOtpShowing(showing: Boolean) {
        isOtpShowing = showing
    }
}
