package com.mm.easypay.mobilemoney

import android.Manifest
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.mm.easypay.mobilemoney.activities.LoginActivity
import com.mm.easypay.mobilemoney.activities.MainActivity
import com.mm.easypay.mobilemoney.activities.RegisterActivity
import com.mm.easypay.mobilemoney.activities.SplashActivity
import com.mm.easypay.mobilemoney.datas.EasyPayModel
import com.mm.easypay.mobilemoney.datas.XmlResponse
import com.mm.easypay.mobilemoney.fragments.agentAccountFragments.AgentFragment
import com.mm.easypay.mobilemoney.fragments.merchantAccountFragments.MerchantFragment
import com.mm.easypay.mobilemoney.fragments.userAccountFragments.UserFragment
import com.mm.easypay.mobilemoney.networks.ApiResponse
import com.mm.easypay.mobilemoney.viewmodels.LoginViewModel
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.State
import stubserver.StubServer

class StartTest : AppTest() {

    private fun login(phone: String, pin: String): LoginActivity {
        val login = launch(LoginActivity::class.java)
        type(content(login), R.id.etPhNumber, phone)
        type(content(login), R.id.etPin, pin)
        click(content(login), R.id.btnLogin)
        return login
    }

    private fun home(login: LoginActivity): MainActivity {
        var next: Intent? = null
        waitFor("the home to open") { next = nextStarted(login); next != null }
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        return launch(MainActivity::class.java, next)
    }

    private fun homeFragment(main: MainActivity): Fragment =
        main.supportFragmentManager.findFragmentById(R.id.frag_container)!!

    @Test
    fun launchStoresServerSettingsAndOpensLogin() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val splash = launch(SplashActivity::class.java)
        var next: Intent? = null
        waitFor("login to open") { next = nextStarted(splash); next != null }
        assertEquals(LoginActivity::class.java.name, next!!.component!!.className)
        assertEquals("1000|3000|5000|10000|30000", prefs.getString("MPT_DENOMINATION", null))
        assertEquals(1.5, EasyPayModel.userMPTCashBack, 0.0)
        // an interrupted storage request (no results) asks again instead of crashing
        splash.onRequestPermissionsResult(11, arrayOf(), IntArray(0))
        assertEquals("You Need to Allow Permission to Download Update App.", dialogText(latestDialog(), R.id.tvRetry))
    }

    @Test
    fun customerLoginShowsNameAndServerBalance() {
        val main = home(login("09791234567", "1234"))
        val user = homeFragment(main)
        assertTrue(user is UserFragment)
        val balance = user.requireView().findViewById<TextView>(R.id.tvCashBalance)
        waitFor("the balance") { balance.text.toString() == "150,000.00" }
        assertEquals("Hi, Aung Aung", user.requireView().findViewById<TextView>(R.id.tvUserName).text.toString())
        assertEquals("09791234567", prefs.getString("phNumber", null))
    }

    @Test
    fun merchantAndAgentGetTheirOwnHomes() {
        assertTrue(homeFragment(home(login("09250000001", "3333"))) is MerchantFragment)
        prefs.edit().clear().commit()
        assertTrue(homeFragment(home(login("09960000001", "4444"))) is AgentFragment)
    }

    @Test
    fun wrongPinShowsServersRefusalAndStaysOnLogin() {
        val login = login("09791234567", "9999")
        waitFor("the refusal") { latestDialog()?.isShowing == true && dialogText(latestDialog(), R.id.tvRetry).isNotEmpty() }
        assertEquals("Invalid PIN", dialogText(latestDialog(), R.id.tvRetry))
        assertNull(nextStarted(login))
    }

    @Test
    fun emptyPhoneOrPinIsRefusedBeforeSending() {
        login("", "1234")
        assertEquals("Enter Phone Number!", ShadowToast.getTextOfLatestToast())
        login("09791234567", "")
        assertEquals("Enter PIN Number!", ShadowToast.getTextOfLatestToast())
        login("09791234567", "12")
        assertEquals("Enter valid PIN number!", ShadowToast.getTextOfLatestToast())
        assertNull(StubServer.account("09791234567")!!.deviceKey)
    }

    @Test
    fun alreadyLoggedInElsewhereRebindsThroughOtp() {
        prefs.edit().putString("uniqueDeviceKey", "old-phone").commit()
        home(login("09791234567", "1234"))
        prefs.edit().putString("uniqueDeviceKey", "new-phone").remove("phNumber").commit()

        val login = login("09791234567", "1234")
        waitFor("already login") { dialogText(latestDialog(), R.id.tvRetry) == "Already login" }
        click(latestDialog()!!.window!!.decorView, R.id.btnOK)
        waitFor("the OTP to be sent") { dialogText(latestDialog(), R.id.tvRetry) == "Otp Sent" }
        click(latestDialog()!!.window!!.decorView, R.id.btnOK)
        val otpDialog = latestDialog()!!.window!!.decorView
        type(otpDialog, R.id.etOtp, StubServer.lastOtp("09791234567")!!)
        click(otpDialog, R.id.btnConfirm)
        home(login)
        assertEquals(prefs.getString("uniqueDeviceKey", null), StubServer.account("09791234567")!!.deviceKey)
    }

    @Test
    fun registerSendsTheFormToTheServer() {
        val register = launch(RegisterActivity::class.java)
        val root = content(register)
        type(root, R.id.etFirstName, "Mya")
        type(root, R.id.etLastName, "Mya")
        // refused with an email; sent again with the email cleared, it goes without one
        type(root, R.id.etEmail, "mya@example.com")
        type(root, R.id.etPhNumber, "09791234567")
        click(root, R.id.btnRegister)
        waitFor("the refusal") { dialogText(latestDialog(), R.id.tvRetry) == "09791234567 is already registered" }
        type(root, R.id.etEmail, "")
        type(root, R.id.etPhNumber, "09450000099")
        click(root, R.id.btnRegister)
        waitFor("the server's answer") { dialogText(latestDialog(), R.id.tvRetry).startsWith("Registration successful") }
        assertEquals("Mya Mya", StubServer.account("09450000099")!!.name)
        assertNull(StubServer.account("09450000099")!!.profile["email"])
    }

    @Test
    fun homeBoundElsewhereOffersTheOtpOnceAndShowsTheBalanceAfterCancel() {
        synchronized(State) { State.byPhone("09791234567")!!.deviceKey = "other-phone" }
        loggedIn("09791234567", "1234")
        val home = Robolectric.buildActivity(MainActivity::class.java).setup()
        val user = homeFragment(home.get())
        waitFor("already login") { dialogText(latestDialog(), R.id.tvRetry) == "Already login" }
        // a refused OTP request, then its retry: the refusal is not shown again
        ViewModelProviders.of(user).get(LoginViewModel::class.java).otp!!.value =
            ApiResponse(XmlResponse(responseCode = "99", responseMessage = "Try again later"))
        assertEquals("Try again later", dialogText(latestDialog(), R.id.tvRetry))
        click(latestDialog()!!.window!!.decorView, R.id.btnOK)
        assertEquals("Already login", dialogText(latestDialog(), R.id.tvRetry))
        // cancelled, then back on this phone: the balance shows again
        click(latestDialog()!!.window!!.decorView, R.id.btnCancel)
        assertEquals(LoginActivity::class.java.name, nextStarted(home.get())!!.component!!.className)
        synchronized(State) { State.byPhone("09791234567")!!.deviceKey = "device-09791234567" }
        home.pause().resume()
        val balance = user.requireView().findViewById<TextView>(R.id.tvCashBalance)
        waitFor("the balance") { balance.text.toString() == "150,000.00" }
    }
}
