/*
 * Home screen that routes a signed-in user by account subtype and hosts the notification and
 * settings menu. onCreate parses the login JSON stored under "loginData", shows the user, merchant
 * or agent fragment and subscribes to the matching Firebase topic. When nothing is stored, it
 * sends the user to login instead. The notification badge is fed by NotificationViewModel's unread
 * count once the menu exists, back needs two presses within two seconds to close, and
 * launchWebView opens links in a Custom Tab.
 */
package com.mm.easypay.mobilemoney.activities

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.view.MenuItemCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.mm.easypay.mobilemoney.R
import com.mm.easypay.mobilemoney.datas.LoginResponse
import com.mm.easypay.mobilemoney.fragments.agentAccountFragments.AgentFragment
import com.mm.easypay.mobilemoney.fragments.merchantAccountFragments.MerchantFragment
import com.mm.easypay.mobilemoney.fragments.userAccountFragments.UserFragment
import com.mm.easypay.mobilemoney.utils.EasyPayPreferenceManager
import com.mm.easypay.mobilemoney.viewmodels.NotificationViewModel

import kotlinx.android.synthetic.main.test_layout.*

import saschpe.android.customtabs.CustomTabsHelper
import saschpe.android.customtabs.WebViewFallback

class MainActivity : BaseActivity() {

    /**
     * Set by the first back press and cleared by a delayed task 2000 ms later; onBackPressed reads
     * it.
     */
    private var doubleBackToExitPressedOnce = false
    private var viewModel: NotificationViewModel? = null
    /**
     * Assigned only in onCreateOptionsMenu, so setupBadge must not run before the menu is
     * inflated.
     */
    private lateinit var smsCountTxt: TextView
    lateinit var mNotiViewModel: NotificationViewModel
    private lateinit var epSharedPreferences: EasyPayPreferenceManager

    /**
     * Stays null when no login data is stored; otherwise it holds the parsed response, whose
     * subtype picks the fragment.
     */
    var loginData: LoginResponse? = null

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, MainActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.test_layout)

        setSupportActionBar(toolbar)
        supportActionBar?.setTitle("")

        mNotiViewModel = ViewModelProviders.of(this).get(NotificationViewModel::class.java)

        epSharedPreferences = EasyPayPreferenceManager(this)
        // The login data is read twice from preferences. Only a stored value is parsed; otherwise
        // login opens and this screen finishes.
        if (epSharedPreferences.fromPreference("loginData", "") != ""){
            loginData = Gson().fromJson(epSharedPreferences.fromPreference("loginData", ""), LoginResponse::class.java)

            // Subtype "C", "M" or "A" picks the fragment and the Firebase topic. Any other value
            // leaves the container empty, keeps the title unchanged and subscribes to no topic.
            if(loginData!!.subtype == "C"){

                FirebaseMessaging.getInstance().subscribeToTopic("Customers")

                toolbarTitle.text = "Hi, " + loginData?.memberName

                supportFragmentManager.beginTransaction()
                    .replace(
                        R.id.frag_container,
                        UserFragment()
                    )
                    .commit()
            }else if(loginData!!.subtype == "M"){

                FirebaseMessaging.getInstance().subscribeToTopic("Merchants")

                toolbarTitle.text = getString(R.string.mmm_easy_pay)
                supportFragmentManager.beginTransaction()
                    .replace(
                        R.id.frag_container,
                        MerchantFragment()
                    )
                    .commit()
            }else if(loginData!!.subtype == "A"){

                FirebaseMessaging.getInstance().subscribeToTopic("Agents")

                toolbarTitle.text = getString(R.string.mmm_easy_pay)
                supportFragmentManager.beginTransaction()
                    .replace(
                        R.id.frag_container,
                        AgentFragment()
                    )
                    .commit()
            }
            // A link to the bill history (easypaymmm://main/bill_history) opens it over the home.
            if (intent.getStringExtra("reqType") == "billHistory") {
                startActivity(BillActivity.newIntent(this, getString(R.string.bill_history), "billHistory"))
            }
        }else{
            startActivity(LoginActivity.newIntent(this))
            finish()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu!!)
        val menuItem = menu.findItem(R.id.action_notification)
        val actionView = MenuItemCompat.getActionView(menuItem)
        smsCountTxt = actionView.findViewById(R.id.notification_badge)

        setupBadge()

        // A custom action view handles its own clicks, so this forwards them to
        // onOptionsItemSelected to open the notification screen.
        actionView.setOnClickListener {
            onOptionsItemSelected(menuItem)
        }
        return true
    }

    private fun setupBadge() {

        // The observer is tied to this activity's lifecycle. For example, a count of 0 hides the
        // badge, 7 shows "7" and 150 shows "+99".
        mNotiViewModel.getUnreadNotiCount().observe(this, Observer { count ->
            if (count > 0) {
                smsCountTxt.visibility = View.VISIBLE
                if(count > 99){
                    smsCountTxt.text = "+99"
                }else{
                    smsCountTxt.text = count.toString()
                }
            } else {
                smsCountTxt.visibility = View.GONE
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        return when (item.itemId) {
            R.id.action_notification -> {
                startActivity(Intent(this, NotificationActivity::class.java))
                true
            }
            R.id.action_settings -> {
                startActivity(Intent(this, GeneralAppSetting::class.java))
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            finish()
            return
        }

        // A second back press within two seconds closes the screen
        this.doubleBackToExitPressedOnce = true

        // Handler() binds to the looper of the calling thread, which is the main thread here, so
        // the reset runs on the UI thread alongside the reads of the flag.
        Handler().postDelayed(Runnable { doubleBackToExitPressedOnce = false }, 2000)
    }

    fun launchWebView(url: String?) {

        // Null or empty URLs are ignored and nothing opens.
        if (url != null){
        if(url != "") {
            // Builds a Custom Tab with a toolbar in the primary color, the page title, a share
            // item and a back-arrow close icon.
            val builder = CustomTabsIntent.Builder()
            builder.addDefaultShareMenuItem()
            builder.setToolbarColor(resources.getColor(R.color.colorPrimary))
            builder.setShowTitle(true)
            builder.setCloseButtonIcon(
                BitmapFactory.decodeResource(
                    resources,
                    R.drawable.ic_arrow_back
                )
            )
            val customTabsIntent = builder.build()
            // The keep-alive extra and WebViewFallback come from the CustomTabsHelper library. The
            // fallback is used when no Custom Tabs browser can handle the link.
            CustomTabsHelper.addKeepAliveExtra(this, customTabsIntent.intent)
            CustomTabsHelper.openCustomTab(
                this, customTabsIntent,
                Uri.parse(url),
                WebViewFallback()
            )
            }
        }
    }
}
