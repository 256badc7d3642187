/*
 * Drives the customer and agent home screens through their bottom sheets, PIN dialog and result
 * dialogs, then checks what the app shows against the balances, transactions, vouchers and
 * favourites that StubServer records. Most tests store a login in preferences, launch
 * MainActivity, and open a sheet by clicking a home button. They then type into the sheet, confirm
 * with a PIN, and run the main looper until a result dialog carries text in tvRetry. Server state
 * is read through StubServer, and the tests hold State's lock whenever they read or change State
 * directly. PostRecordingWebView is registered only for the web-services test, so that the forms
 * its pages post can be inspected.
 */
package com.mm.easypay.mobilemoney

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.mm.easypay.mobilemoney.activities.CommonWebViewActivity
import com.mm.easypay.mobilemoney.activities.FavouriteActivity
import com.mm.easypay.mobilemoney.activities.MainActivity
import com.mm.easypay.mobilemoney.datas.EasyPayModel
import com.mm.easypay.mobilemoney.datas.EpMpTopUpVO
import com.mm.easypay.mobilemoney.networks.ApiResponse
import com.mm.easypay.mobilemoney.utils.AppConstant
import com.mm.easypay.mobilemoney.utils.callJs
import com.mm.easypay.mobilemoney.viewmodels.MainViewModel
import org.mmtextview.components.MMProgressDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView
import stubserver.Favourite
import stubserver.State
import stubserver.StubServer

/** Records what a web view is asked to post (Robolectric's own shadow drops it). */
@Implements(WebView::class)
class PostRecordingWebView : ShadowWebView() {
    /**
     * Each postUrl call appends one pair of URL and form body. The web-services test expects
     * exactly one pair per launched page, and one more after Back.
     */
    val posts = mutableListOf<Pair<String, String>>()

    /**
     * Replaces WebView.postUrl so the posted form is kept instead of dropped. The bytes are turned
     * into text with Kotlin's String constructor, which decodes them as UTF-8.
     */
    @Implementation
    protected fun postUrl(url: String, postData: ByteArray) {
        posts.add(url to String(postData))
    }
}

/** The customer home's jobs (J13-J20), through the home's buttons and sheets, against the server replacement. */
class CustomerJobsTest : AppTest() {
    /**
     * The logged-in customer in most tests. The assertions assume this account is seeded with
     * 150000, so one transfer of 5000 leaves 150000 − 5000 = 145000.
     */
    private val me = "09791234567"
    /**
     * The receiving account. It holds 55000 after receiving 5000, so its seeded balance is 50000.
     */
    private val suSu = "09451234567"

    /**
     * Stores the login before launching, so MainActivity starts as that user. Returns the fragment
     * in frag_container, which holds the home buttons and owns the sheets as child fragments.
     */
    private fun home(phone: String = me, pin: String = "1234"): Fragment {
        loggedIn(phone, pin)
        return launch(MainActivity::class.java).supportFragmentManager.findFragmentById(R.id.frag_container)!!
    }

    /**
     * click idles the main looper, so the sheet's DialogFragment is attached by the time the child
     * fragments are read. The last one is taken, so when a test opens several sheets from one
     * home, the newest is used.
     */
    private fun sheet(home: Fragment, button: Int): View {
        click(home.requireView(), button)
        return home.childFragmentManager.fragments.filterIsInstance<DialogFragment>().last().dialog!!.window!!.decorView
    }

    /**
     * Types into whatever dialog is latest. It must therefore be called right after the step that
     * opens the PIN dialog, before any other dialog appears.
     */
    private fun pin(pin: String) {
        val otp = latestDialog()!!.window!!.decorView
        type(otp, R.id.etOtp, pin)
        click(otp, R.id.btnConfirm)
    }

    /**
     * Returns null while the latest dialog is hidden, has no tvRetry, or shows empty text. A
     * loading dialog therefore reads as "no answer yet".
     */
    private fun shown(): String? = latestDialog()?.takeIf { it.isShowing }
        ?.findViewById<TextView>(R.id.tvRetry)?.text?.toString()?.takeIf { it.isNotEmpty() }

    /**
     * Waits up to waitFor's 20-second limit, then reads the text again once the condition holds.
     */
    private fun answer(): String {
        waitFor("the answer") { shown() != null }
        return shown()!!
    }

    /**
     * The message set through TextView.setError, or null when the field passed validation.
     */
    private fun error(root: View, id: Int) = root.findViewById<TextView>(id).error?.toString()

    /**
     * Positions whose view holder is not bound yield the string "null", because toString is called
     * on a nullable text. A list read before the rows are bound therefore simply fails to match.
     */
    private fun amounts(sheet: View): List<String> {
        val rc = sheet.findViewById<RecyclerView>(R.id.rcAmount)
        return (0 until rc.adapter!!.itemCount).map {
            rc.findViewHolderForAdapterPosition(it)?.itemView?.findViewById<TextView>(R.id.btnAmount)?.text.toString()
        }
    }

    /**
     * Unlike amounts, this throws if any position lacks a view holder, so callers wait for the
     * expected amounts first.
     */
    private fun pick(sheet: View, amount: String) {
        val rc = sheet.findViewById<RecyclerView>(R.id.rcAmount)
        (0 until rc.adapter!!.itemCount).map { rc.findViewHolderForAdapterPosition(it)!!.itemView }
            .first { it.findViewById<TextView>(R.id.btnAmount).text.toString() == amount }.performClick()
    }

    /**
     * After the transfer, the favourite button is tapped on the result dialog, and the dialog then
     * shows the transaction id. The balance is checked again to show that saving a favourite moves
     * no money.
     */
    @Test
    fun sendMoneyMovesTheMoneyAndAddsItToFavourites() {
        val sheet = sheet(home(), R.id.btnUserSendMoney)
        type(sheet, R.id.etReceiverPhoneNumber, suSu)
        type(sheet, R.id.etAmount, "5000")
        click(sheet, R.id.btnContinue)
        pin("1234")
        assertEquals("P2P Transfer of 5,000 MMK to Su Su ($suSu) successful", answer())
        assertEquals(145000L, StubServer.balance(me))
        assertEquals(55000L, StubServer.balance(suSu))

        // Read before tapping, so its id can be matched against both the dialog text and the
        // stored favourites.
        val tx = StubServer.lastTransaction(me)!!
        click(latestDialog()!!.window!!.decorView, R.id.btnFav)
        waitFor("the favourite") { shown() == tx.id }
        assertEquals(listOf(tx.id), synchronized(State) { State.favourites.map { it.txId } })
        assertEquals(145000L, StubServer.balance(me))
    }

    /**
     * The server refuses PIN 9999, and the sender's balance stays at the seeded 150000.
     */
    @Test
    fun wrongPinShowsTheServersRefusal() {
        val sheet = sheet(home(), R.id.btnUserSendMoney)
        type(sheet, R.id.etReceiverPhoneNumber, suSu)
        type(sheet, R.id.etAmount, "5000")
        click(sheet, R.id.btnContinue)
        pin("9999")
        assertEquals("Invalid PIN", answer())
        assertEquals(150000L, StubServer.balance(me))
    }

    /**
     * Each refusal is shown by the field's error and by the PIN dialog not opening, so no request
     * reaches the server.
     */
    @Test
    fun amountsOutsideTheLimitsAndShortPinsAreRefusedBeforeSending() {
        val home = home()
        val send = sheet(home, R.id.btnUserSendMoney)
        type(send, R.id.etReceiverPhoneNumber, suSu)
        type(send, R.id.etAmount, "999")
        click(send, R.id.btnContinue)
        assertEquals(app.getString(R.string.amount_1000), error(send, R.id.etAmount))
        // an amount past Int's range is compared as a number
        type(send, R.id.etAmount, "99999999999")
        click(send, R.id.btnContinue)
        assertEquals(app.getString(R.string.amount_30000), error(send, R.id.etAmount))
        // 30001 is refused with the same message, while 30000 below passes and opens the PIN
        // dialog.
        type(send, R.id.etAmount, "30001")
        click(send, R.id.btnContinue)
        assertEquals(app.getString(R.string.amount_30000), error(send, R.id.etAmount))
        // At this point the latest dialog has no etOtp, which shows the PIN dialog never opened.
        assertNull(latestDialog()!!.findViewById<View>(R.id.etOtp))
        type(send, R.id.etAmount, "30000")
        click(send, R.id.btnContinue)
        // A three-digit PIN is refused in the app with a toast, and the sheet is then cancelled.
        pin("123")
        assertEquals("Enter valid pin number! ", ShadowToast.getTextOfLatestToast())
        click(send, R.id.btnCancel)

        // Voucher transfer accepts the same huge amount that send money refused: the PIN dialog
        // opens and is dismissed without confirming.
        val voucher = sheet(home, R.id.btnUserVoucherTransfer)
        type(voucher, R.id.etReceiverPhoneNumber, suSu)
        type(voucher, R.id.etAmount, "99999999999")
        click(voucher, R.id.btnContinue)
        assertTrue(latestDialog()!!.findViewById<View>(R.id.etOtp) != null)
        latestDialog()!!.dismiss()
        click(voucher, R.id.btnCancel)

        // The eight-digit merchant id fails the merchant-id check, and the nine-digit one passes.
        val pay = sheet(home, R.id.btnUserMerchantPay)
        type(pay, R.id.etMerchantId, "20000001")
        type(pay, R.id.etAmount, "5000")
        click(pay, R.id.btnContinue)
        assertEquals(app.getString(R.string.alert_valid_merchantId), error(pay, R.id.etMerchantId))
        type(pay, R.id.etMerchantId, "200000001")
        type(pay, R.id.etAmount, "99999999999")
        click(pay, R.id.btnContinue)
        assertEquals(app.getString(R.string.amount_30000), error(pay, R.id.etAmount))
        type(pay, R.id.etAmount, "5000")
        click(pay, R.id.btnContinue)
        pin("12")
        // the PIN dialog stays on top, no loading dialog over it
        assertTrue(latestDialog()!!.isShowing && latestDialog()!!.findViewById<View>(R.id.etOtp) != null)
        // Leaves time for any request that was sent to reach the server, before checking that
        // nothing was recorded.
        Thread.sleep(300)
        assertNull(StubServer.lastTransaction(me))
        assertEquals(150000L, StubServer.balance(me))
    }

    /**
     * Two operators' denominations come from preferences, and the own number's amounts come from
     * the server. The cash-back rate is set on the shared model before the sheet opens.
     */
    @Test
    fun topUpTakesOperatorAndAmountsFromTheNumberAndPaysTheOwnNumber() {
        prefs.edit().putString("MEC_DENOMINATION", "2000|4000").putString("MYTEL_DENOMINATION", "1000|3000").commit()
        // With a rate of 1.0 percent, picking 3000 shows 3000 × 1.0 / 100 = 30.00 MMK of cash
        // back.
        EasyPayModel.userTelenorCashBack = 1.0
        val sheet = sheet(home(), R.id.btnUserTopUp)
        // own number: Telenor, amounts asked with MTLTUAMT
        waitFor("the own number's amounts") { amounts(sheet) == listOf("1000", "3000", "5000", "10000") }
        assertEquals("Telenor", sheet.findViewById<TextView>(R.id.tvOperator).text.toString())
        type(sheet, R.id.etPhoneNumber, "09311234567")
        waitFor("MEC's amounts") { amounts(sheet) == listOf("2000", "4000") }
        assertEquals("MEC", sheet.findViewById<TextView>(R.id.tvOperator).text.toString())
        type(sheet, R.id.etPhoneNumber, me)
        // After the own number is typed back in, the list has five entries, not the four shown
        // when the sheet opened.
        waitFor("Telenor's amounts") { amounts(sheet).size == 5 }
        pick(sheet, "3000")
        // formatted in the app's locale, as the app does
        assertEquals("Get ${"%.2f".format(1.0)}% (${"%.2f".format(30.0)} MMK) cash back on your Telenor top up.",
            sheet.findViewById<TextView>(R.id.tvCashBack).text.toString())

        click(sheet, R.id.btnSendMoney)
        pin("1234")
        assertEquals("Telenor top up to $me successful\n Transaction amount = 3000kyats", answer())
        // 150000 − 3000 = 147000.
        assertEquals(147000L, StubServer.balance(me))
        assertEquals("CUSTTU", StubServer.lastTransaction(me)!!.code)
    }

    /**
     * A number belonging to another operator is paid under that operator's label on the server.
     */
    @Test
    fun topUpOfAnotherNumberIsSentUnderItsOperator() {
        val home = home()
        val sheet = sheet(home, R.id.btnUserTopUp)
        waitFor("the own number's amounts") { amounts(sheet).size == 4 }
        type(sheet, R.id.etPhoneNumber, "09311234567")
        waitFor("MEC's amounts") { amounts(sheet).size == 5 }
        pick(sheet, "3000")
        click(sheet, R.id.btnSendMoney)
        pin("1234")
        assertEquals("MEC top up to 09311234567 successful\n Transaction amount = 3000kyats", answer())
        assertEquals("MEC Top Up", StubServer.lastTransaction(me)!!.label)

        // a reply without code or description is shown as a failure
        ViewModelProviders.of(home.childFragmentManager.fragments.filterIsInstance<DialogFragment>().last()).get(MainViewModel::class.java)
            .epMpTopUpResponse!!.value = ApiResponse(EpMpTopUpVO())
        // An empty EpMpTopUpVO is posted straight into the sheet's view model, so this failure
        // text appears without any request.
        assertEquals("Sever Error.Please Try Again Soon", answer())
    }

    /**
     * The amounts run 3000, 3000, 1000. The second 3000 is refused by the guard, so only 3000 +
     * 1000 are taken: 150000 − 4000 = 146000. Inside the loop, answer() is read but not checked.
     */
    @Test
    fun twoMinuteGuardOnlyBlocksTheSameNumberAndAmount() {
        val sheet = sheet(home(), R.id.btnUserTopUp)
        waitFor("the amounts") { amounts(sheet) == listOf("1000", "3000", "5000", "10000") }
        for (amount in listOf("3000", "3000", "1000")) {
            pick(sheet, amount)
            click(sheet, R.id.btnSendMoney)
            pin("1234")
            answer()
            // Closes each result dialog before the next pick, so that latestDialog points at the
            // next PIN dialog.
            click(latestDialog()!!.window!!.decorView, R.id.btnOK)
        }
        assertEquals(146000L, StubServer.balance(me))
        pick(sheet, "1000")
        click(sheet, R.id.btnSendMoney)
        pin("1234")
        assertEquals("You can't top up same number and same amount within two minutes!", answer())
    }

    /**
     * An agent account logs in with its own PIN and uses the agent home's button. It ends at
     * 997000 after a 3000 top-up, so it is seeded with 1000000.
     */
    @Test
    fun agentTopsUpOtherOperatorsOverXml() {
        val sheet = sheet(home("09960000001", "4444"), R.id.btnTopUP)
        waitFor("the own number's amounts") { amounts(sheet) == listOf("1000", "2000", "5000", "10000") }
        type(sheet, R.id.etPhoneNumber, suSu)
        waitFor("MPT's amounts") { amounts(sheet).size == 5 }
        pick(sheet, "3000")
        click(sheet, R.id.btnSendMoney)
        pin("4444")
        assertEquals("MPT top up of 3,000 MMK to $suSu successful", answer())
        assertEquals("AGTTUOTH", StubServer.lastTransaction("09960000001")!!.code)
        assertEquals(997000L, StubServer.balance("09960000001"))
    }

    /**
     * The merchant account gains 5000. The receipt's QR bitmap is decoded with ZXing, and the text
     * is decrypted with the app's own helper and key.
     */
    @Test
    fun merchantPayReceiptQrDecryptsToItsTransaction() {
        val sheet = sheet(home(), R.id.btnUserMerchantPay)
        type(sheet, R.id.etMerchantId, "200000001")
        type(sheet, R.id.etAmount, "5000")
        click(sheet, R.id.btnContinue)
        pin("1234")
        waitFor("the receipt") { latestDialog()?.findViewById<ImageView>(R.id.ivQr) != null }
        val receipt = latestDialog()!!
        assertEquals("Merchant Payment of 5,000 MMK to Lucky Mart (200000001) successful",
            receipt.findViewById<TextView>(R.id.tvMerchantMessage).text.toString())
        assertEquals(205000L, StubServer.balance("09250000001"))

        val qr = (receipt.findViewById<ImageView>(R.id.ivQr).drawable as BitmapDrawable).bitmap
        // ZXing's RGBLuminanceSource takes the ARGB ints row by row, width × height of them.
        val pixels = IntArray(qr.width * qr.height).also { qr.getPixels(it, 0, qr.width, 0, 0, qr.width, qr.height) }
        val text = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(qr.width, qr.height, pixels)))).text
        val tx = StubServer.lastTransaction(me)!!
        assertEquals("EPTXNID=${tx.id}|EPAMOUNT=5000", callJs.callDecryptFunction(app, text, AppConstant.ENCDECKEY))
    }

    /**
     * single() also asserts that exactly one voucher is recorded under the sender, with the
     * receiver's number on it.
     */
    @Test
    fun voucherTransferTakesTheMoneyAndSendsTheVoucher() {
        val sheet = sheet(home(), R.id.btnUserVoucherTransfer)
        type(sheet, R.id.etReceiverPhoneNumber, suSu)
        type(sheet, R.id.etAmount, "5000")
        click(sheet, R.id.btnContinue)
        pin("1234")
        val text = answer()
        val voucher = StubServer.vouchers(me).single()
        assertEquals("Voucher ${voucher.id} of 5,000 MMK sent to $suSu", text)
        assertEquals(suSu, voucher.receiver)
        assertEquals(145000L, StubServer.balance(me))
    }

    /**
     * Seeds a transfer directly in State before launching, so the history screen has exactly one
     * record to list.
     */
    @Test
    fun historyListsTheServersRecords() {
        val tx = synchronized(State) {
            State.transfer("CUSTP2P", "Send Money", State.byPhone(me), State.byPhone(suSu), 5000, suSu, State.byPhone(me)!!)
        }
        val home = home()
        click(home.requireView(), R.id.btnHistory)
        pin("1234")
        val rows = home.requireView().findViewById<RecyclerView>(R.id.mMinStatementRecycler)
        // Each history row is a TextView whose text includes the transaction id.
        waitFor("the rows") { rows.childCount == 1 }
        assertTrue((rows.getChildAt(0) as TextView).text.contains(tx.id))
    }

    /**
     * A favourite of −1000 is seeded, and repeating it sends 1000: 150000 − 1000 = 149000. No
     * progress dialog may remain showing afterwards.
     */
    @Test
    fun favouritesListAndRepeat() {
        synchronized(State) {
            State.favourites.add(Favourite("501", me, "7000000001", "CUSTP2P", "P2P Transfer", "-1000", suSu, "02/01/2024 10:15"))
        }
        loggedIn(me, "1234")
        val list = launch(FavouriteActivity::class.java).findViewById<RecyclerView>(R.id.rcFavourite)
        waitFor("the list") { list.findViewHolderForAdapterPosition(0) != null }
        assertEquals(1, list.adapter!!.itemCount)
        click(list.findViewHolderForAdapterPosition(0)!!.itemView, R.id.btnRepeat)
        pin("1234")
        assertEquals("P2P Transfer of 1,000 MMK to Su Su ($suSu) successful", answer())
        assertEquals(149000L, StubServer.balance(me))
        assertTrue(ShadowDialog.getShownDialogs().none { it is MMProgressDialog && it.isShowing })

        // a refused repeat shows the server's reason
        latestDialog()!!.dismiss()
        // The result dialog was dismissed first, so the new PIN dialog becomes the latest one.
        click(list.findViewHolderForAdapterPosition(0)!!.itemView, R.id.btnRepeat)
        pin("9999")
        assertEquals("Invalid PIN", answer())
    }

    /**
     * noNetwork turns every request into an IOException. The activity must show the no-internet
     * message and leave no progress dialog up.
     */
    @Test
    fun favouritesThatCannotBeLoadedSayWhy() {
        loggedIn(me, "1234")
        noNetwork()
        launch(FavouriteActivity::class.java)
        assertEquals(app.getString(R.string.error_msg_no_internet), answer())
        assertTrue(ShadowDialog.getShownDialogs().none { it is MMProgressDialog && it.isShowing })
    }

    /**
     * With no favourites seeded, the server's reply message is shown, and OK finishes the
     * activity.
     */
    @Test
    fun noFavouritesShowsTheServersMessageAndCloses() {
        loggedIn(me, "1234")
        val favourites = launch(FavouriteActivity::class.java)
        assertEquals("No favourite found", answer())
        click(latestDialog()!!.window!!.decorView, R.id.btnOK)
        assertTrue(favourites.isFinishing)
    }

    /**
     * Each web-service button starts an activity whose web view posts the stored credentials and
     * the page path to the middleware's authenticate URL.
     */
    @Test
    @Config(shadows = [PostRecordingWebView::class])
    fun webServicesPostTheirFormToTheMiddleware() {
        val home = home()
        val main = home.requireActivity()
        val auth = "http://${StubServer.HOST}:8381/epmp-middleware/ep-authenticate"
        val pages = mapOf(
            R.id.btnDataPack to "/mobile/payment/internet",
            R.id.btnUserBills to "/mobile/payment/thirdparty",
        )
        var bill: Pair<Activity, WebView>? = null
        // mapOf keeps insertion order, so bill ends up holding the third-party page used for the
        // Back check.
        for ((button, page) in pages) {
            click(home.requireView(), button)
            val intent = nextStarted(main)!!
            // The activity is built from the intent's class name, so the check holds for whichever
            // activity the button targets.
            val web = launch(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent)
            val view = web.findViewById<WebView>(R.id.wvBill)
            val (url, form) = Shadow.extract<PostRecordingWebView>(view).posts.single()
            assertEquals(auth, url)
            assertTrue(form, form.startsWith("phone=$me&pin=1234&uniqueDeviceKey=device-$me&appId=100000001&"))
            assertTrue(form, form.contains("&accountType=0") && form.endsWith("&requestUrl=$page"))
            bill = web to view
        }
        // bills: Back after more than two pages posts the start page again
        val bills = Shadow.extract<PostRecordingWebView>(bill!!.second)
        // Three finished pages, then canGoBack forced true, make Back post the start page once
        // more, which gives two posts in total.
        repeat(3) { bills.webViewClient.onPageFinished(bill.second, auth) }
        bills.setCanGoBack(true)
        bill.first.onBackPressed()
        assertEquals(2, bills.posts.size)

        click(home.requireView(), R.id.btnCashInInfo)
        val cashIn = launch(CommonWebViewActivity::class.java, nextStarted(main))
        // The cash-in page is loaded with a plain URL rather than posted, so Robolectric's own
        // lastLoadedUrl records it.
        val url = Shadow.extract<ShadowWebView>(cashIn.findViewById<WebView>(R.id.webviewCommon)).lastLoadedUrl
        assertEquals("http://${StubServer.HOST}:8381/epmp-middleware/cashin?lang=mm", url)
    }
}
