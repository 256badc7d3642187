package com.mm.easypay.mobilemoney

import android.webkit.WebView
import android.widget.TextView
import com.mm.easypay.mobilemoney.activities.BillActivity
import com.mm.easypay.mobilemoney.activities.GeneralAppSetting
import com.mm.easypay.mobilemoney.activities.LoginActivity
import com.mm.easypay.mobilemoney.activities.MainActivity
import com.mm.easypay.mobilemoney.activities.UserWebViewActivity
import com.mm.easypay.mobilemoney.datas.EasyPayModel
import com.mm.easypay.mobilemoney.fragments.userAccountFragments.UserFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.util.TimerTask

/** Language, auto logout and the links the web pages send back into the app. */
class SettingsTest : AppTest() {

    @Test
    fun languageChoiceChangesTheScreensAndTheNextRequest() {
        loggedIn("09791234567", "1234")
        prefs.edit().putString("lang", "en").commit() // Myanmar, the fallback, would be no change
        val settings = launch(GeneralAppSetting::class.java)
        click(content(settings), R.id.langLayout)
        click(latestDialog()!!.window!!.decorView, R.id.radioMyanmar)
        val inMyanmar = launch(MainActivity::class.java, nextStarted(settings))
        assertEquals("ငွေလွှဲ", inMyanmar.supportFragmentManager.findFragmentById(R.id.frag_container)!!.requireView()
            .findViewById<TextView>(R.id.btnUserSendMoney).text.toString())

        click(content(settings), R.id.langLayout)
        click(latestDialog()!!.window!!.decorView, R.id.radioEnglish)
        assertEquals("en", prefs.getString("lang", null))

        val main = launch(MainActivity::class.java, nextStarted(settings))
        assertEquals("en", main.resources.configuration.locales[0].language)
        assertEquals("Send Money", main.supportFragmentManager.findFragmentById(R.id.frag_container)!!.requireView()
            .findViewById<TextView>(R.id.btnUserSendMoney).text.toString())
        waitFor("a request sent in English") { StubServer.lastRequest()["lang"] == "EN" }
    }

    @Test
    fun idleTimerReturnsToLogin() {
        loggedIn("09791234567", "1234")
        val main = launch(MainActivity::class.java)
        val field = EasyPayModel::class.java.getDeclaredField("logoutTimerTask")
        field.isAccessible = true
        val task = field.get(null) as TimerTask
        task.cancel()
        task.run() // what the timer runs once the idle time has passed
        assertTrue(main.isFinishing)
        assertEquals(LoginActivity::class.java.name, nextStarted(main)!!.component!!.className)
    }

    @Test
    fun linkFromAWebPageOpensTheScreenTheManifestNames() {
        loggedIn("09791234567", "1234")
        val page = launch(UserWebViewActivity::class.java,
            UserWebViewActivity.newIntent(app, "&requestUrl=/mobile/payment/internet", "Data pack"))
        val view = page.findViewById<WebView>(R.id.wvBill)
        @Suppress("DEPRECATION")
        shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, "easypaymmm://main")
        val link = nextStarted(page)!!
        assertTrue(page.isFinishing)
        val target = app.packageManager.resolveActivity(link, 0)!!.activityInfo.name
        assertEquals(MainActivity::class.java.name, target)
        val home = launch(MainActivity::class.java, link)
        assertTrue(home.supportFragmentManager.findFragmentById(R.id.frag_container) is UserFragment)

        shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, "easypaymmm://main/bill_history")
        val bills = nextStarted(launch(MainActivity::class.java, nextStarted(page)))!!
        assertEquals(BillActivity::class.java.name, bills.component!!.className)
        assertEquals("billHistory", bills.getStringExtra("reqType"))
    }
}
