/*
 * Feeds data messages to the app's Firebase messaging service and follows each one through the
 * system notification, the home badge, the inbox list, the detail sheet and deletion. Messages
 * land in a Room database whose static instance is closed and cleared after each test, because the
 * next test gets a new application. push builds a message with title, body, images, target, button
 * and date fields. stored reads the inbox view model's LiveData, which stays null until it first
 * emits.
 */
package com.mm.easypay.mobilemoney

import android.app.Notification
import android.app.NotificationManager
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.messaging.RemoteMessage
import com.mm.easypay.mobilemoney.activities.MainActivity
import com.mm.easypay.mobilemoney.activities.NotiWebActivity
import com.mm.easypay.mobilemoney.activities.NotificationActivity
import com.mm.easypay.mobilemoney.datas.local.database.NotiDatabase
import com.mm.easypay.mobilemoney.fragments.notiFragment.NotificationDetailFragment
import com.mm.easypay.mobilemoney.utils.MyFirebaseMessagingService
import com.mm.easypay.mobilemoney.viewmodels.NotificationViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import stubserver.StubServer

class NotificationTest : AppTest() {

    /** Room's database is a process singleton while Robolectric gives each test a new application. */
    @After
    fun forgetDatabase() {
        // INSTANCE is private, so it is cleared by reflection. Otherwise the next test would reuse
        // a database opened for an application that no longer exists.
        val field = NotiDatabase::class.java.getDeclaredField("INSTANCE")
        field.isAccessible = true
        (field.get(null) as NotiDatabase?)?.close()
        field.set(null, null)
    }

    /**
     * A link served under the middleware on StubServer; the pushed image URL is built from it.
     */
    private val target = "http://${StubServer.HOST}:${StubServer.MIDDLEWARE_PORT}/epmp-middleware/faq"

    /**
     * Each call creates a fresh service and delivers one data-only message built from the given
     * title.
     */
    private fun push(title: String) = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        .onMessageReceived(RemoteMessage.Builder("x").setData(mapOf("title" to title, "body" to "Pay by Friday",
            "images" to "[\"$target/a.png\"]", "target" to target, "button" to "Open", "date" to "2024-01-02")).build())

    private fun rows(inbox: NotificationActivity): RecyclerView = inbox.findViewById(R.id.rv_noti)

    /**
     * Returns null until the LiveData first emits, so callers compare with == true or through
     * ?.size.
     */
    private fun stored(inbox: NotificationActivity) =
        ViewModelProviders.of(inbox).get(NotificationViewModel::class.java).allNoti.value

    @Test
    fun pushedMessageIsNotifiedCountedOpenedReadAndDeleted() {
        loggedIn("09791234567", "1234")
        push("Water bill")
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Water bill", shown.extras.getString(Notification.EXTRA_TITLE))
        assertTrue("API 31+ refuses a PendingIntent without a mutability flag", shadowOf(shown.contentIntent).isImmutable)

        val main = launch(MainActivity::class.java)
        val badge = { main.findViewById<TextView>(R.id.notification_badge) }
        // badge() may return null before the home layout holds the view, hence the safe call in
        // the first check.
        waitFor("the unread badge") { badge()?.visibility == View.VISIBLE && badge().text.toString() == "1" }

        val inbox = launch(NotificationActivity::class.java)
        waitFor("the message in the inbox") { rows(inbox).findViewHolderForAdapterPosition(0) != null }
        val row = rows(inbox).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Water bill", row.findViewById<TextView>(R.id.tv_title).text.toString())

        // performClick does not run the looper, so it is idled before the detail fragment is
        // looked up by its tag.
        row.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val sheet = (inbox.supportFragmentManager.findFragmentByTag("NotiDialog") as NotificationDetailFragment).requireView()
        assertEquals("Pay by Friday", sheet.findViewById<TextView>(R.id.tv_body_noti).text.toString())
        assertEquals(View.VISIBLE, sheet.findViewById<View>(R.id.vpBanner_noti).visibility)
        click(sheet, R.id.btn_target_noti)
        val web = nextStarted(inbox)!!
        assertEquals(NotiWebActivity::class.java.name, web.component!!.className)
        assertEquals(target, web.getStringExtra("link"))
        // Opening the detail marks the message read, which hides the badge on the MainActivity
        // that is still live.
        waitFor("the badge to clear once read") { badge().visibility == View.GONE }

        // A long press asks for confirmation in a dialog whose tvRetry holds the question, and OK
        // deletes the message.
        row.performLongClick()
        assertEquals("Are you sure you want to delete this message?", dialogText(latestDialog(), R.id.tvRetry))
        click(latestDialog()!!.window!!.decorView, R.id.btnOK)
        waitFor("the message to be deleted") { stored(inbox)?.isEmpty() == true }
    }

    @Test
    fun messagesWithoutAListOfImagesAreKept() {
        // One message has no images key and the other has a plain string instead of a JSON array.
        // Both must still be stored.
        for (images in listOf(mapOf(), mapOf("images" to "a.png"))) {
            Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
                .onMessageReceived(RemoteMessage.Builder("x").setData(mapOf("title" to "Plain") + images).build())
        }
        val inbox = launch(NotificationActivity::class.java)
        waitFor("both messages") { stored(inbox)?.size == 2 }
    }

    @Test
    fun deleteAllEmptiesTheInbox() {
        push("One")
        push("Two")
        val inbox = launch(NotificationActivity::class.java)
        waitFor("both messages") { stored(inbox)?.size == 2 }
        // The delete action is sent straight to the handler through a RoboMenuItem, without
        // inflating a menu.
        inbox.onOptionsItemSelected(RoboMenuItem(R.id.action_delete))
        click(latestDialog()!!.window!!.decorView, R.id.btnOK)
        // Waits until both the stored list and the adapter are empty.
        waitFor("an empty inbox") { stored(inbox)?.isEmpty() == true && rows(inbox).adapter!!.itemCount == 0 }
    }
}
