package com.mm.easypay.mobilemoney

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.mm.easypay.mobilemoney.activities.SplashActivity
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.FileOutputStream

/**
 * Not a test: the README's start command. Starts the server replacement, launches the app from its
 * launcher activity under Robolectric and follows it as far as it goes by itself (to the login
 * screen; with -Dlaunch.phone and -Dlaunch.pin it logs in and goes on to the home screen), then
 * prints the screen's title and texts and draws it to target/launch.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppLaunch : AppTest() {

    @Test
    fun launch() {
        // Granted before the splash starts, so the app finds location permission already held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        var screen: Activity = launch(SplashActivity::class.java)
        val phone = System.getProperty("launch.phone")
        val pin = System.getProperty("launch.pin")
        while (true) {
            var next: Intent? = null
            try {
                // With no new screen for 20 s, waitFor throws AssertionError; the walk ends and
                // the current screen is the last one reached.
                waitFor("the next screen") { next = nextStarted(screen); next != null }
            } catch (e: AssertionError) {
                break
            }
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(next!!.component!!.className) as Class<Activity>
            screen = Robolectric.buildActivity(type, next).setup().get()
            // The login screen is recognised by its login button, and is only filled in when both
            // phone and PIN are given.
            if (phone != null && pin != null && screen.findViewById<View>(R.id.btnLogin) != null) {
                type(screen.window.decorView, R.id.etPhNumber, phone)
                type(screen.window.decorView, R.id.etPin, pin)
                click(screen.window.decorView, R.id.btnLogin)
            } else if (phone == null) {
                break
            }
        }
        println("SCREEN ${screen.javaClass.simpleName}: ${(screen as? AppCompatActivity)?.supportActionBar?.title ?: screen.title}")
        texts(screen.window.decorView).forEach { println("  $it") }
        val root = screen.window.decorView
        // The decor view's size comes from the @Config qualifiers: 360 by 640 dp at xhdpi (2 px
        // per dp) gives 720 by 1280 px for a full-screen view.
        val picture = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(picture))
        FileOutputStream("target/launch.png").use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("PICTURE target/launch.png")
    }

    /**
     * Depth first, in child order. A hidden view drops its whole subtree, and blank texts are left
     * out.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
