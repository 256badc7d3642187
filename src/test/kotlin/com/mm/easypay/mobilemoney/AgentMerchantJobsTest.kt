/*
 * Runs each agent and merchant job end to end against StubServer. One helper logs in with a phone
 * and PIN and launches the home; another taps a home button and takes the sheet that opens as the
 * top dialog. The test types into that sheet, confirms with a PIN and reads the answer from the
 * ConfirmDialog on top. The server's own records of balances, transactions, vouchers and OTPs then
 * prove the effect. In the QR flows, the code one home draws is decoded with ZXing and fed to the
 * other user's scanner, whose result is delivered back by hand.
 */
package com.mm.easypay.mobilemoney

import android.Manifest
import android.content.DialogInterface
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.textfield.TextInputLayout
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.Result
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.mm.easypay.mobilemoney.activities.MainActivity
import com.mm.easypay.mobilemoney.activities.MiniStatementsActivity
import com.mm.easypay.mobilemoney.activities.QRScanActivity
import com.mm.easypay.mobilemoney.components.CashOutDialog
import com.mm.easypay.mobilemoney.components.ConfirmDialog
import com.mm.easypay.mobilemoney.components.InfoShowDialog
import com.mm.easypay.mobilemoney.components.OtpDialog
import com.mm.easypay.mobilemoney.datas.MiniStatementResponse
import com.mm.easypay.mobilemoney.datas.MiniStatementVO
import com.mm.easypay.mobilemoney.fragments.agentAccountFragments.CashInSlideShowFragment
import com.mm.easypay.mobilemoney.networks.ApiResponse
import com.mm.easypay.mobilemoney.utils.AppConstant
import com.mm.easypay.mobilemoney.utils.callJs
import com.mm.easypay.mobilemoney.viewmodels.SelfCareViewModel
import org.junit.Assert.assertFalse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer

/** The agent and merchant homes' jobs (J21-J28 and History), each through its sheet against the server replacement. */
class AgentMerchantJobsTest : AppTest() {
    /**
     * Phone numbers of the stub server's accounts, each logged in with its own PIN in the tests
     * below.
     */
    private val customer = "09791234567"
    private val merchant = "09250000001"
    private val agent = "09960000001"
    private val agent2 = "09770000002"

    /**
     * Logs in first, so MainActivity opens on that account's home.
     */
    private fun home(phone: String, pin: String): MainActivity {
        loggedIn(phone, pin)
        return launch(MainActivity::class.java)
    }

    /** Taps a home button and returns the sheet (or dialog) it opens. */
    private fun open(main: MainActivity, button: Int): View {
        click(content(main), button)
        // Sheets open as dialogs, so the top dialog's decor view is the sheet's root.
        return latestDialog()!!.window!!.decorView
    }

    /** Types into the PIN/OTP dialog on top and confirms it. */
    private fun pin(pin: String) {
        // Both the PIN dialog and the customer's CashOutDialog have etOtp and btnConfirm, so this
        // serves either one.
        val d = latestDialog()!!.window!!.decorView
        type(d, R.id.etOtp, pin)
        click(d, R.id.btnConfirm)
    }

    /** Waits for the message dialog with the server's answer, and returns its text. */
    private fun answer(): String {
        // ConfirmDialog starts with an empty message, so empty text means the answer hasn't
        // arrived yet.
        waitFor("the answer") { (latestDialog() as? ConfirmDialog)?.let { it.isShowing && dialogText(it, R.id.tvRetry).isNotEmpty() } == true }
        return dialogText(latestDialog(), R.id.tvRetry)
    }

    /**
     * Taps OK on the message on top; after a failed OTP this is the retry.
     */
    private fun ok() = click(latestDialog()!!.window!!.decorView, R.id.btnOK)

    /** Taps the message's favourite button, which the user can only tap when it shows. */
    private fun favourite(): String {
        val fav = latestDialog()!!.findViewById<View>(R.id.btnFav)
        // ConfirmDialog hides this button on every setText, so it shows only where the job offers
        // a favourite.
        assertEquals(View.VISIBLE, fav.visibility)
        click(fav, R.id.btnFav)
        return answer()
    }

    /** The text of a QR the app drew, as a camera would read it. */
    private fun qrText(image: ImageView): String {
        val bmp = (image.drawable as BitmapDrawable).bitmap
        val px = IntArray(bmp.width * bmp.height).also { bmp.getPixels(it, 0, bmp.width, 0, 0, bmp.width, bmp.height) }
        val source = RGBLuminanceSource(bmp.width, bmp.height, px)
        // PURE_BARCODE suits an image the app drew itself, with no camera noise or skew to search
        // through.
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source)), mapOf(DecodeHintType.PURE_BARCODE to true)).text
    }

    /** Taps the sheet's scan icon and lets QRScanActivity read [qr], then hands its result back as Android would. */
    private fun scan(main: MainActivity, sheet: View, qr: String) {
        // The camera permission is granted first, and the next started intent must be the
        // scanner's.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        click(sheet, R.id.ivMerchantIdQrScan)
        val request = nextStarted(main)!!
        assertEquals(QRScanActivity::class.java.name, request.component!!.className)
        val scanner = launch(QRScanActivity::class.java, request)
        // handleResult takes the code as if the camera had read it; the alert that follows is
        // closed with its negative button before the result is read.
        scanner.handleResult(Result(qr, null, null, BarcodeFormat.QR_CODE))
        (latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Robolectric does not route results between activities, so the scanner's result code and
        // intent are handed to main's onActivityResult here.
        shadowOf(main).receiveResult(request, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    private fun error(root: View, id: Int) = root.findViewById<TextInputLayout>(id).error?.toString()

    /** Receives a payment on [main]'s Receive payment sheet from the scanned [qr]; returns the amount shown and the answer. */
    private fun receive(main: MainActivity, button: Int, qr: String, pin: String): Pair<String, String> {
        val sheet = open(main, button)
        scan(main, sheet, qr)
        click(sheet, R.id.btnContinue)
        // The receiver either sees the amount in an OtpDialog or gets a refusal with a message; a
        // refusal returns an empty amount.
        waitFor("the amount or a refusal") { latestDialog().let { it is OtpDialog || it is ConfirmDialog && dialogText(it, R.id.tvRetry).isNotEmpty() } }
        if (latestDialog() is ConfirmDialog) return "" to answer()
        val amount = dialogText(latestDialog(), R.id.tvAmountValue)
        pin(pin)
        return amount to answer()
    }

    @Test
    fun merchantsQrFillsTheCustomersMerchantPayId() {
        // The merchant's QR screen shows its id; the QR drawn beside it is what the customer scans
        // next.
        val sheet = open(home(merchant, "3333"), R.id.btnQrCode)
        assertTrue(text(sheet, R.id.tvMerchantId).contains("200000001"))
        val qr = qrText(sheet.findViewById(R.id.ivQr))

        val main = home(customer, "1234")
        val pay = open(main, R.id.btnUserMerchantPay)
        scan(main, pay, qr)
        // Scanning the framed code fills in just the merchant id.
        assertEquals("200000001", text(pay, R.id.etMerchantId))
        // a code without the "=...|" frame is taken whole
        scan(main, pay, callJs.callEncryptFunction(app, "200000002", AppConstant.ENCDECKEY).toString())
        assertEquals("200000002", text(pay, R.id.etMerchantId))
    }

    @Test
    fun customersReceiptIsReceivedByTheMerchant() {
        val main = home(customer, "1234")
        val pay = open(main, R.id.btnUserMerchantPay)
        type(pay, R.id.etMerchantId, "200000001")
        type(pay, R.id.etAmount, "5000")
        click(pay, R.id.btnContinue)
        pin("1234")
        // The customer's receipt shows in an AlertDialog holding the QR the merchant will scan.
        waitFor("the receipt") { latestDialog() is AlertDialog && latestDialog()!!.isShowing }
        val qr = qrText(latestDialog()!!.findViewById(R.id.ivQr))
        // Read before the merchant acts, so its id and confirmed flag can be checked afterwards.
        val paid = StubServer.lastTransaction(customer)!!

        val merchantHome = home(merchant, "3333")
        val (amount, message) = receive(merchantHome, R.id.btnReceivePayment, qr, "3333")
        assertEquals("5000", amount)
        assertEquals("Merchant Payment ${paid.id} of 5,000 MMK confirmed", message)
        // The merchant's confirmation marks the customer's transaction on the server.
        assertTrue(StubServer.transaction(paid.id)!!.confirmed)
    }

    @Test
    fun cashInMovesMoneyAndOffersItsFavourite() {
        val main = home(agent, "4444")
        val sheet = open(main, R.id.btnCashIn)
        type(sheet, R.id.etPhoneNumber, customer)
        type(sheet, R.id.etAmount, "5000")
        click(sheet, R.id.btnCashIn)
        pin("4444")
        assertEquals("Cash In of 5,000 MMK to Aung Aung ($customer) successful", answer())
        // 150,000 + 5,000 for the customer and 1,000,000 − 5,000 for the agent, the starting
        // balances the other tests also rely on.
        assertEquals(155000L, StubServer.balance(customer))
        assertEquals(995000L, StubServer.balance(agent))
        assertEquals("Cash In to $customer added to favourites", favourite())

        // a favourite request that gets no answer closes its loading dialog and says so
        val cashIn = main.supportFragmentManager.findFragmentById(R.id.frag_container)!!
            .childFragmentManager.fragments.filterIsInstance<CashInSlideShowFragment>().last()
        // After noNetwork, the favourite request is made directly on the last cash-in page and
        // must end in the generic error with its loading dialog closed.
        noNetwork()
        cashIn.addToFav()
        assertEquals("Sever Error.Please Try Again Soon", answer())
        assertFalse(cashIn.loadingDialog.isShowing)
    }

    @Test
    fun customerCashOutTakesTheCustomersOtpWithRetryAndOffersItsFavourite() {
        // Cash out reuses the cash-in button id on its sheet.
        val sheet = open(home(agent, "4444"), R.id.btnCashOut)
        type(sheet, R.id.etPhoneNumber, customer)
        type(sheet, R.id.etAmount, "3000")
        click(sheet, R.id.btnCashIn)
        pin("4444")
        // After the agent's PIN, the customer's code dialog appears rather than the answer.
        waitFor("the customer's OTP dialog") { latestDialog() is CashOutDialog }
        // Picks a code sure to differ from the one the server sent: 0000, or 1111 if 0000 happens
        // to be right.
        pin("0000".takeIf { it != StubServer.lastOtp(customer) } ?: "1111")
        assertEquals("Invalid OTP", answer())
        // The wrong code moved nothing.
        assertEquals(150000L, StubServer.balance(customer))
        ok()  // Retry
        // After Retry, the server's real code is typed into the dialog on top.
        pin(StubServer.lastOtp(customer)!!)
        val tx = StubServer.lastTransaction(customer)!!
        assertEquals("Cash out of 3,000 MMK from $customer successful. TID: ${tx.id}", answer())
        // 150,000 − 3,000 and 1,000,000 + 3,000.
        assertEquals(147000L, StubServer.balance(customer))
        assertEquals(1003000L, StubServer.balance(agent))
        assertEquals("Cash Out to $customer added to favourites", favourite())
    }

    @Test
    fun agentCashOutQrIsConfirmedByThePayingAgent() {
        val sheet = open(home(agent, "4444"), R.id.btnCashOut)
        // The agent option makes the sheet take another agent's id and end in a QR instead of an
        // OTP.
        sheet.findViewById<View>(R.id.rdoAgent).performClick()
        type(sheet, R.id.etPhoneNumber, "300000002")
        type(sheet, R.id.etAmount, "4000")
        click(sheet, R.id.btnCashIn)
        pin("4444")
        waitFor("the QR") { latestDialog() is AlertDialog && latestDialog()!!.isShowing }
        val qr = qrText(latestDialog()!!.findViewById(R.id.ivQr))
        // The transaction is recorded against the agent who drew the QR.
        val tx = StubServer.lastTransaction(agent)!!

        // The second agent scans it on its own home and pays with its own PIN.
        val (amount, message) = receive(home(agent2, "5555"), R.id.btnReceivePayments, qr, "5555")
        assertEquals("4000", amount)
        assertEquals("Agent Cash Out ${tx.id} of 4,000 MMK confirmed", message)
        // The paying agent goes from 500,000 to 496,000 and the sheet's agent from 1,000,000 to
        // 1,004,000.
        assertEquals(496000L, StubServer.balance(agent2))
        assertEquals(1004000L, StubServer.balance(agent))
    }

    private fun otcSend(main: MainActivity, recipientNrc: String, amount: String): View {
        val sheet = open(main, R.id.btnOTCSendMoney)
        type(sheet, R.id.etSenderMobileNo, "09451234567")
        type(sheet, R.id.etSenderName, "Su Su")
        type(sheet, R.id.etSenderNRCNumber, "12/ABC(N)123456")
        type(sheet, R.id.etRecipientMobileNumber, "09661234567")
        type(sheet, R.id.etRecipientName, "Kyaw Kyaw")
        type(sheet, R.id.etRecipientNRCNumber, recipientNrc)
        type(sheet, R.id.etAmount, amount)
        click(sheet, R.id.btnContinue)
        return sheet
    }

    private fun otcCashOut(main: MainActivity, voucherId: String): String {
        val sheet = open(main, R.id.btnOTCCashOut)
        type(sheet, R.id.etSenderMobileNumber, "09451234567")
        type(sheet, R.id.etRecipientMobileNumber, "09661234567")
        type(sheet, R.id.etVoucherId, voucherId)
        click(sheet, R.id.btnContinue)
        pin("4444")
        // The answer is read, then the message and the sheet are closed so the next job can open
        // its own.
        return answer().also { ok(); click(sheet, R.id.btnCancel) }
    }

    @Test
    fun otcVoucherIsCashedOut() {
        val main = home(agent, "4444")
        val sheet = otcSend(main, "12/XYZ(N)654321", "6000")
        pin("4444")
        // single() also checks that exactly one voucher exists for the sender.
        val voucher = StubServer.vouchers("09451234567").single()
        assertEquals("Voucher ${voucher.id} of 6,000 MMK sent to 09661234567", answer())
        // The 6,000 leaves the agent at send time and comes back when the agent cashes the voucher
        // out.
        assertEquals(994000L, StubServer.balance(agent))
        ok(); click(sheet, R.id.btnCancel)

        // The same voucher id cashes out with the same sender and recipient numbers.
        assertEquals("Voucher ${voucher.id} redeemed, 6,000 MMK. Pay the cash to 09661234567", otcCashOut(main, voucher.id))
        assertEquals(1000000L, StubServer.balance(agent))
    }

    private fun redeem(main: MainActivity, voucherId: String): String {
        val sheet = open(main, R.id.btnRedeemVoucher)
        type(sheet, R.id.etMobileNumber, customer)
        type(sheet, R.id.etVoucherId, voucherId)
        click(sheet, R.id.btnContinue)
        pin("4444")
        return answer().also { ok(); click(sheet, R.id.btnCancel) }
    }

    @Test
    fun customersVoucherIsRedeemedByTheAgent() {
        val sheet = open(home(customer, "1234"), R.id.btnUserVoucherTransfer)
        type(sheet, R.id.etReceiverPhoneNumber, "09451234567")
        type(sheet, R.id.etAmount, "7000")
        click(sheet, R.id.btnContinue)
        pin("1234")
        answer()
        // The id comes from the server, since the answer's text isn't checked here.
        val voucher = StubServer.vouchers(customer).single()

        val main = home(agent, "4444")
        assertEquals("Voucher ${voucher.id} redeemed, 7,000 MMK. Pay the cash to 09451234567", redeem(main, voucher.id))
        // 1,000,000 + 7,000: redeeming credits the agent with the voucher's amount.
        assertEquals(1007000L, StubServer.balance(agent))
    }

    private fun b2b(main: MainActivity, agentId: String, amount: String): View {
        val sheet = open(main, R.id.btnB2BPayment)
        type(sheet, R.id.etAgentId, agentId)
        type(sheet, R.id.etAmount, amount)
        click(sheet, R.id.btnContinue)
        return sheet
    }

    @Test
    fun b2bTransferMovesMoneyAndShowsInHistory() {
        val main = home(agent, "4444")
        // Agent id 300000002 is agent2's account, as its balance below shows.
        val sheet = b2b(main, "300000002", "2000")
        pin("4444")
        assertEquals("Agent Transfer of 2,000 MMK to Daw Hla (300000002) successful", answer())
        // 500,000 + 2,000 for the receiving agent.
        assertEquals(502000L, StubServer.balance(agent2))
        ok(); click(sheet, R.id.btnCancel)

        open(main, R.id.btnHistory)
        pin("4444")
        var next: android.content.Intent? = null
        // History asks for the PIN and then starts the statement screen; the records travel in its
        // MiniList extra.
        waitFor("the statement") { next = nextStarted(main); next != null }
        val records = next!!.getParcelableArrayListExtra<MiniStatementVO>("MiniList")!!
        // One record, the transfer, shown as a debit.
        assertEquals(listOf("Agent Transfer" to "-2,000.00"), records.map { it.type to it.amount })
        // Launching it checks that the screen opens with those records.
        launch(MiniStatementsActivity::class.java, next)
    }

    @Test
    fun merchantHistoryWithoutRecordsShowsTheServersAnswer() {
        val main = home(merchant, "3333")
        open(main, R.id.btnHistory)
        pin("3333")
        assertEquals("No transactions found", answer())
        // Without records, no statement screen is started.
        assertNull(nextStarted(main))

        // a refusal without a message still shows one, on the merchant's and the agent's home
        for (screen in listOf(main, home(agent, "4444")).map { it.supportFragmentManager.findFragmentById(R.id.frag_container)!! }) {
            // setValue delivers synchronously to the active observer, so the dialog text is
            // already set by the next line.
            ViewModelProviders.of(screen).get(SelfCareViewModel::class.java).minStatement.value =
                ApiResponse(MiniStatementResponse(responseCode = "14"))
            assertEquals("Sever Error.Please Try Again Soon", dialogText(latestDialog(), R.id.tvRetry))
        }
    }

    @Test
    fun ownChecksRefuseBeforeSending() {
        val main = home(agent, "4444")
        val cashIn = open(main, R.id.btnCashIn)
        type(cashIn, R.id.etAmount, "5000")
        click(cashIn, R.id.btnCashIn)
        // The phone number is checked before any PIN dialog opens.
        assertEquals("Please Enter Phone Number!", error(cashIn, R.id.tilPhNumber))
        type(cashIn, R.id.etPhoneNumber, customer)
        click(cashIn, R.id.btnCashIn)
        pin("44")
        // A two-digit PIN is refused on the device with a toast, without a request.
        assertEquals("Enter valid pin number! ", ShadowToast.getTextOfLatestToast())
        latestDialog()!!.dismiss(); click(cashIn, R.id.btnCancel)

        // The short recipient NRC is refused on the field before any PIN.
        val otc = otcSend(main, "12/X", "6000")
        assertEquals("Please enter valid nrc number", error(otc, R.id.tilRecipientNRCNumber))
        // The sheet is still the top dialog, so nothing further opened.
        assertTrue(latestDialog()!!.window!!.decorView === otc)
        click(otc, R.id.btnCancel)
        // an amount past Int's range is compared as a number: it passes the minimum
        val otcLarge = otcSend(main, "12/ABC(N)654321", "99999999999")
        // 99,999,999,999 is beyond Int's 2,147,483,647, yet it reaches the InfoShowDialog.
        assertTrue(latestDialog() is InfoShowDialog)
        latestDialog()!!.dismiss(); click(otcLarge, R.id.btnCancel)

        val p2p = b2b(main, "300000002", "999")
        // 999 is refused with the amount_1000 message on the field itself.
        assertEquals(app.getString(R.string.amount_1000), p2p.findViewById<TextView>(R.id.etAmount).error.toString())
        click(p2p, R.id.btnCancel)
        val p2pLarge = b2b(main, "300000002", "99999999999")
        assertTrue(latestDialog() is InfoShowDialog)
        latestDialog()!!.dismiss(); click(p2pLarge, R.id.btnCancel)

        val redeem = open(main, R.id.btnRedeemVoucher)
        type(redeem, R.id.etMobileNumber, customer)
        type(redeem, R.id.etVoucherId, "1234567")
        click(redeem, R.id.btnContinue)
        // A seven-digit voucher id is refused with the sheet still on top.
        assertEquals(app.getString(R.string.alert_enter_voucher_correct), error(redeem, R.id.tilVoucherId))
        assertTrue(latestDialog()!!.window!!.decorView === redeem)

        // No job in this test reached the server: the balance is unchanged and there is no
        // transaction.
        assertEquals(1000000L, StubServer.balance(agent))
        assertNull(StubServer.lastTransaction(agent))
    }
}
