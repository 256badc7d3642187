package com.mm.easypay.mobilemoney

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.mm.easypay.mobilemoney.datas.LoginResponse
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposables
import io.reactivex.plugins.RxJavaPlugins
import org.junit.After
import org.junit.Assert.fail
import java.io.IOException
import java.time.Duration
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer

/**
 * What the job tests share: the server replacement (started once, seeded afresh for each test; the
 * build points the app at it through easypay.server.host), waiting for the app's answers, and the
 * user's taps and typing.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app get() = RuntimeEnvironment.getApplication()
    val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)

    @Before
    fun startServer() {
        StubServer.start()
        StubServer.reset()
    }

    /**
     * Clears the hook that noNetwork installs, so it cannot reach the next test.
     */
    @After
    fun network() = RxJavaPlugins.reset()

    /** From here on every request fails as it does with no network: an IOException, a moment later. */
    fun noNetwork() = RxJavaPlugins.setOnObservableAssembly {
        // Every Observable assembled from now on is replaced, whatever its source.
        object : Observable<Any>() {
            override fun subscribeActual(observer: Observer<in Any>) {
                observer.onSubscribe(Disposables.empty())
                // The error is posted to the main looper rather than raised at once, so it arrives
                // on a later idle, as a reply would. waitFor delivers it.
                Handler(Looper.getMainLooper()).post { observer.onError(IOException("no network")) }
            }
        }
    }

    /**
     * Runs the main looper (its clock moving on, for the app's delayed steps) until [done] holds,
     * while the app's calls to the server come back.
     */
    fun waitFor(what: String, done: () -> Boolean) {
        // The limit is 20 s of wall time, not of the looper's clock, because the server replies on
        // its own threads.
        val end = System.currentTimeMillis() + 20000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            // Gives the server's threads real time to answer between rounds of idling.
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
    }

    /** Stores a logged-in user as LoginActivity does after a successful login. */
    fun loggedIn(phone: String, pin: String) {
        // The phone must be a seeded account, or the !! throws.
        val login = LoginResponse(responseCode = "00", MemberName = StubServer.account(phone)!!.name,
            Subtype = StubServer.account(phone)!!.type, UserId = StubServer.account(phone)!!.userId)
        prefs.edit().putString("loginData", Gson().toJson(login)).putString("phNumber", phone)
            .putString("pin", pin).putString("uniqueDeviceKey", "device-$phone").commit()
    }

    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().get()

    fun nextStarted(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()

    /** The text of view [id] in [dialog], "" while another dialog (say the loading one) is the latest. */
    fun dialogText(dialog: Dialog?, id: Int): String = dialog?.findViewById<TextView>(id)?.text?.toString() ?: ""

    fun type(root: View, id: Int, text: String) {
        // Sets the text directly, without key events; the view's text watchers still see the
        // change.
        root.findViewById<TextView>(id).text = text
    }

    fun click(root: View, id: Int) {
        root.findViewById<View>(id).performClick()
        // Runs whatever the click posted, without moving the looper's clock.
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun content(activity: AppCompatActivity): View = activity.window.decorView
}
