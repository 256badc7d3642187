/*
 * Application subclass that sets up process-wide services at startup: multidex in
 * attachBaseContext, then in onCreate the debug inspector, the shared EasyPayModel, analytics, a
 * notification channel, an asynchronous FCM token fetch saved to preferences, and a default locale
 * read from preferences.
 */
package com.mm.easypay.mobilemoney

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Build
import android.util.Log
import androidx.multidex.MultiDex
import com.facebook.stetho.Stetho
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.iid.FirebaseInstanceId
import com.mm.easypay.mobilemoney.datas.EasyPayModel
import com.mm.easypay.mobilemoney.utils.EasyPayPreferenceManager
import java.util.Locale

open class EasyPayApp : Application() {

    private lateinit var mFirebaseAnalytics: FirebaseAnalytics

    override fun attachBaseContext(context: Context) {
        super.attachBaseContext(context)
        // Running this before onCreate lets the later startup code load classes from the secondary
        // dex files.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()

        // Stetho's inspection bridge runs only in a debuggable build.
        if ((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) Stetho.initializeWithDefaults(this)

        EasyPayModel.initEasyPayModel(applicationContext)

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)

        //Notification
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from API 26 on, and re-creating one with the same id each launch
            // does not add a duplicate.
            val notiChannel = NotificationChannel("firebase_noti", "Firebase Noti", NotificationManager.IMPORTANCE_DEFAULT)
            notiChannel.description = "Firebase Notification"

            val notificationManager: NotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(notiChannel)
        }

        //FCM Token
        FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                Log.w("Firebase", "getInstanceId failed", task.exception)
                return@addOnCompleteListener
            }

            // A successful task whose result or token is null stores an empty string.
            val token = task.result?.token ?: ""

            val msg = getString(R.string.msg_token_fmt, token)
            Log.d("Firebase", msg)

            // This listener runs after onCreate has returned, so deviceToken may not be saved yet
            // when the first screens read it.
            val preferM = EasyPayPreferenceManager(this)
            preferM.toPreference("deviceToken", token)
        }

        //Locale
        val preferM = EasyPayPreferenceManager(this)
        // Falls back to "my" when no language is saved, and Locale.setDefault changes only the JVM
        // default, not the resource configuration.
        val lang = preferM.fromPreference("lang", "my")
        val locale = Locale(lang)
        Locale.setDefault(locale)
    }

    companion object {
        const val TAG = "EasyPayApp"
    }
}
