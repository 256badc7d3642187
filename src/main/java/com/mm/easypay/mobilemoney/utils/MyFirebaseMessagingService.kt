/*
 * Receives Firebase Cloud Messaging data messages, stores each one as a NotiEntity through
 * NotiRepository, calls deleteAmount after the insert, and then shows a system notification.
 * Refreshed tokens are only logged.
 */
package com.mm.easypay.mobilemoney.utils

import android.app.Application
import android.util.Log

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.mm.easypay.mobilemoney.datas.local.NotiRepository
import com.mm.easypay.mobilemoney.datas.local.entity.NotiEntity

class MyFirebaseMessagingService : FirebaseMessagingService {

    private var epSharedPreferences: EasyPayPreferenceManager? = null

    private var title: String? = ""
    private var content: String? = ""
    private var imageUrl: String? = ""
    private var buttonName: String? = ""
    private var target: String? = ""
    private var notiDate: String? = ""

    private lateinit var repository: NotiRepository
    private var imageList: List<String> = emptyList()
    /**
     * Android creates services through this no-argument constructor. The Application constructor's
     * repository is replaced in any case, because onMessageReceived builds a new one for each
     * message.
     */
    constructor() : super()

    constructor(application: Application) : this() {
        repository = NotiRepository(application)
    }

    override fun onNewToken(token: String) {
        Log.d("Firebase:", "Refreshed token: $token")
        sendRegistrationToServer(token)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        epSharedPreferences = EasyPayPreferenceManager(this)

        var data = remoteMessage.data
        // Only messages with a non-empty data map are stored or shown. A message with an empty
        // data map is ignored here.
        if (data.isNotEmpty()) {
            Log.d("Firebase", "Message data payload: " + remoteMessage.data["images"])

            repository = NotiRepository(this.application)

            val gson = Gson()

            // No images, or a value that is not a list, stores the message with none.
            imageList = try {
                // Example: an "images" value of ["a.png","b.png"] gives a two-element list.
                gson.fromJson<List<String>?>(data["images"], object : TypeToken<List<String?>?>() {}.type) ?: emptyList()
            } catch (e: JsonSyntaxException) {
                emptyList()
            }
            // A key missing from the payload leaves the matching field null. The values from the
            // previous message are overwritten for every message.
            title = data["title"]
            content = data["body"]
            imageUrl = data["thumbnail"]
            buttonName = data["button"]
            target = data["target"]
            notiDate = data["date"]

            val noti = NotiEntity(0, title, content, imageUrl, imageList, target, buttonName, notiDate, false)
            // The notification is stored, and deleteAmount runs, before it is displayed, on every
            // message.
            repository.insert(noti)
            repository.deleteAmount()

            MyNotificationHelper.displayNotification(this, title, content, imageUrl)
        }
    }

    override fun onDeletedMessages() {
        Log.d("Firebase", "Message data Delete: ")
    }

    /**
     * Only logs the token. Nothing is sent to a server.
     */
    private fun sendRegistrationToServer(token: String?) {

        // TODO: Implement this method to send token to your app server.

        Log.d("Firebase", "sendRegistrationTokenToServer($token)")

    }

}
