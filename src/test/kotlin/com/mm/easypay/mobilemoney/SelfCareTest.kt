package com.mm.easypay.mobilemoney

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mm.easypay.mobilemoney.activities.FAQWebViewActivity
import com.mm.easypay.mobilemoney.activities.GeneralAppSetting
import com.mm.easypay.mobilemoney.activities.LoginActivity
import com.mm.easypay.mobilemoney.activities.MainActivity
import com.mm.easypay.mobilemoney.activities.MiniStatementsActivity
import com.mm.easypay.mobilemoney.activities.upgradeAccount.UpgradeAccountStepOneActivity
import com.mm.easypay.mobilemoney.activities.upgradeAccount.UpgradeAccountStepThreeActivity
import com.mm.easypay.mobilemoney.activities.upgradeAccount.UpgradeAccountStepTwoActivity
import com.mm.easypay.mobilemoney.fragments.commonFragments.SelfCareSlideShowFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import stubserver.JsonApi
import stubserver.State
import stubserver.StubServer
import java.io.ByteArrayInputStream

class SelfCareTest : AppTest() {

    /** Logs [phone] in, opens its home and the self-care sheet; returns the home and the sheet's view. */
    private fun selfCare(phone: String, pin: String): Pair<MainActivity, View> {
        loggedIn(phone, pin)
        prefs.edit().putString("HOTLINE", "01234567 89-90").commit()
        val main = launch(MainActivity::class.java)
        val home = main.supportFragmentManager.findFragmentById(R.id.frag_container)!!
        click(home.requireView(), R.id.btnSelfCare)
        val sheet = home.childFragmentManager.fragments.filterIsInstance<SelfCareSlideShowFragment>().single()
        return main to sheet.requireDialog().window!!.decorView
    }

    /** The text of the latest dialog's message, or "" while another kind of dialog is on top. */
    private fun message(): String =
        latestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(R.id.tvRetry)?.text?.toString() ?: ""

    private fun waitMessage(text: String) {
        waitFor("\"$text\"") { message() == text }
    }

    private fun started(from: Activity, type: Class<*>): Intent {
        var next: Intent? = null
        waitFor("${type.simpleName} to start") { next = nextStarted(from); next?.component?.className == type.name }
        return next!!
    }

    private fun pin(dialogRoot: View, pin: String) {
        type(dialogRoot, R.id.etOtp, pin)
        click(dialogRoot, R.id.btnConfirm)
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun miniStatementShowsTheServersRecordsAndTheirDetail() {
        val tx = synchronized(State) {
            State.transfer("CUSTP2P", "Send Money", State.byPhone("09791234567"), State.byPhone("09451234567"),
                5000, "09451234567", State.byPhone("09791234567")!!)
        }
        val (main, sheet) = selfCare("09791234567", "1234")
        click(sheet, R.id.btnHistory)
        pin(latestDialog()!!.window!!.decorView, "1234")
        val list = launch(MiniStatementsActivity::class.java, started(main, MiniStatementsActivity::class.java))
        val rows = list.findViewById<RecyclerView>(R.id.rcMiniStatement)
        waitFor("the rows") { rows.childCount == 1 }
        assertEquals(View.GONE, list.findViewById<View>(R.id.cvNoMini).visibility)
        assertEquals("-5,000.00", rows.getChildAt(0).findViewById<TextView>(R.id.tvAmount).text.toString())

        rows.getChildAt(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(tx.id, dialogText(latestDialog(), R.id.tvTxnId))
        assertEquals("To 09451234567", dialogText(latestDialog(), R.id.tvTxnId2))
    }

    @Test
    fun miniStatementRefusals() {
        val (main, sheet) = selfCare("09791234567", "1234")
        click(sheet, R.id.btnHistory)
        pin(latestDialog()!!.window!!.decorView, "12")
        assertEquals("Enter valid pin number! ", ShadowToast.getTextOfLatestToast())
        pin(latestDialog()!!.window!!.decorView, "1234")
        waitMessage("No transactions found")
        assertNull(nextStarted(main))
    }

    private fun changePin(sheet: View, current: String, new: String, confirm: String) {
        click(sheet, R.id.btnChangePin)
        val form = latestDialog()!!.window!!.decorView
        type(form, R.id.etCurrentPin, current)
        type(form, R.id.etNewPin, new)
        type(form, R.id.etConfirmNewPin, confirm)
        click(form, R.id.btnSubmit)
    }

    @Test
    fun changedPinIsTheOneTheNextCallSends() {
        val (_, sheet) = selfCare("09791234567", "1234")
        changePin(sheet, "1234", "4321", "4321")
        waitMessage("PIN changed successfully")
        assertEquals("4321", StubServer.account("09791234567")!!.pin)
        // GETCP sends the stored PIN; the server only answers it with the profile for the new one.
        val step1 = launch(UpgradeAccountStepOneActivity::class.java)
        waitFor("the profile") { text(step1, R.id.etNRC) == "OUKAMA(N)123456" }
    }

    @Test
    fun pinChangeRefusalsKeepTheOldPin() {
        val (_, sheet) = selfCare("09791234567", "1234")
        changePin(sheet, "1234", "432", "432")
        assertEquals("Enter valid new PIN Number!", ShadowToast.getTextOfLatestToast())
        latestDialog()!!.dismiss()
        changePin(sheet, "1234", "4321", "4322")
        waitMessage("The new PINs do not match")
        assertEquals("1234", StubServer.account("09791234567")!!.pin)
        assertEquals("1234", prefs.getString("pin", null))
    }

    @Test
    fun upgradeProfileThatCannotBeFetchedSaysWhy() {
        loggedIn("09451234567", "1111")
        noNetwork()
        val step1 = launch(UpgradeAccountStepOneActivity::class.java)
        waitMessage(app.getString(R.string.error_msg_no_internet))
        assertFalse(step1.loading.isShowing)
    }

    @Test
    fun upgradeStepsSendTheTypedProfileAndTheDocument() {
        val phone = "09451234567"
        val (main, sheet) = selfCare(phone, "1111")
        click(sheet, R.id.btnUpdateAccount)
        val step1 = launch(UpgradeAccountStepOneActivity::class.java, started(main, UpgradeAccountStepOneActivity::class.java))
        waitFor("the profile") { text(step1, R.id.etGender) == "Female" }
        assertEquals("Su Su", text(step1, R.id.etUserName))
        val form = content(step1)
        type(form, R.id.etStateCode, "12/")
        type(form, R.id.etNRC, "DAGAMA(N)654321")
        type(form, R.id.etAddress, "No.2, Lake Rd")
        type(form, R.id.etState, "Yangon")
        type(form, R.id.etTownship, "Bahan")
        click(form, R.id.btnContinue)

        val step2 = launch(UpgradeAccountStepTwoActivity::class.java, started(step1, UpgradeAccountStepTwoActivity::class.java))
        assertEquals("DAGAMA(N)654321", text(step2, R.id.tvNRCNumber))
        click(content(step2), R.id.btnConfirm)
        waitMessage("Profile of Su Su updated. Please upload your documents")
        click(latestDialog()!!.window!!.decorView, R.id.btnOK)
        assertEquals("DAGAMA(N)654321", StubServer.account(phone)!!.profile["nrcNumber"])
        assertEquals("Bahan", StubServer.account(phone)!!.profile["township_city_perm"])

        val step3 = launch(UpgradeAccountStepThreeActivity::class.java, started(step2, UpgradeAccountStepThreeActivity::class.java))
        click(content(step3), R.id.btnSelectDocumentType)
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        pickImage(step3)
        click(content(step3), R.id.btnUpload)
        waitFor("the upload") { message().startsWith("Document NRC (front) uploaded") }
        val doc = StubServer.account(phone)!!.documents["DOC1"]!!
        assertEquals("NRC (front)", doc.docName)
        assertTrue(doc.bytes > 0)
        click(latestDialog()!!.window!!.decorView, R.id.btnOK)
        click(content(step3), R.id.btnUpgrade)
        waitMessage("Your upgrade request has been submitted")
        assertTrue(StubServer.account(phone)!!.upgradeRequested)
    }

    /** Picks an image in the gallery the way the chooser hands it back. */
    private fun pickImage(step3: UpgradeAccountStepThreeActivity) {
        // A device creates the manifest's PicassoProvider at start; Robolectric does not.
        Robolectric.setupContentProvider(PicassoProvider::class.java, "${app.packageName}.com.squareup.picasso")
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        click(content(step3), R.id.ivPick)
        val chooser = shadowOf(step3).nextStartedActivityForResult
        val image = Uri.parse("content://gallery.test/images/7")
        shadowOf(step3.contentResolver).registerInputStream(image, ByteArrayInputStream(JsonApi.png(7)))
        shadowOf(step3).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(image))
    }

    @Test
    fun missingUpgradeDataStopsTheStepWithItsMessage() {
        loggedIn("09451234567", "1111")
        val step1 = launch(UpgradeAccountStepOneActivity::class.java)
        waitFor("the profile") { text(step1, R.id.etGender) == "Female" }
        click(content(step1), R.id.btnContinue)
        assertEquals("Please enter state code", step1.findViewById<EditText>(R.id.etStateCode).error.toString())
        type(content(step1), R.id.etStateCode, "12/")
        type(content(step1), R.id.etNRC, "12345")
        click(content(step1), R.id.btnContinue)
        assertEquals("Please enter valid nrc number", step1.findViewById<EditText>(R.id.etNRC).error.toString())
        assertNull(nextStarted(step1))

        val step3 = launch(UpgradeAccountStepThreeActivity::class.java)
        click(content(step3), R.id.btnUpload)
        assertEquals("Please select document name", ShadowToast.getTextOfLatestToast())
        click(content(step3), R.id.btnSelectDocumentType)
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2)
        click(content(step3), R.id.btnUpload)
        assertEquals("Please select image first", ShadowToast.getTextOfLatestToast())
        click(content(step3), R.id.btnUpgrade)
        waitMessage("Please complete your profile first")
        assertTrue(StubServer.account("09451234567")!!.documents.isEmpty())
    }

    @Test
    fun selfCareShowsHotlineOpensFaqAndLogsOut() {
        val (main, sheet) = selfCare("09791234567", "1234")
        assertEquals("01234567 89-90", sheet.findViewById<TextView>(R.id.tvPhone).text.toString())
        click(sheet, R.id.btnFAQ)
        val faq = launch(FAQWebViewActivity::class.java, started(main, FAQWebViewActivity::class.java))
        val url = shadowOf(faq.findViewById<WebView>(R.id.wvBill)).lastLoadedUrl
        assertTrue(url, url.contains("/epmp-middleware/faq?lang=") && url.endsWith("&type=customer"))
        click(sheet, R.id.btnLogOut)
        assertTrue(main.isFinishing)
        started(main, LoginActivity::class.java)

        val settings = launch(GeneralAppSetting::class.java)
        click(content(settings), R.id.tvLogout)
        assertTrue(settings.isFinishing)
        started(settings, LoginActivity::class.java)
    }
}
