/*
 * Posts one status-bar notification that opens MainActivity when tapped. displayNotification
 * builds the tap intent, wraps it in a PendingIntent, then passes a NotificationCompat
 * notification to NotificationManagerCompat under a fixed id.
 */
package com.mm.easypay.mobilemoney.utils

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.mm.easypay.mobilemoney.R
import com.mm.easypay.mobilemoney.activities.MainActivity

class MyNotificationHelper {

    companion object {
        fun displayNotification(context: Context, title: String?, body: String?,imageUrl:String?) {

            // The id is constant, so each call replaces the previous notification rather than
            // adding another.
            val mNotificationId = 1
            // On Android 8 and later the notification appears only if a channel with this id is
            // registered.
            val mChannel = "firebase_noti"
            val intent = Intent(context, MainActivity::class.java)

            // FLAG_CANCEL_CURRENT discards any earlier PendingIntent with request code 100 before
            // this one is created.
            val pendingIntent = PendingIntent.getActivity(
                context, 100, intent,
                PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            val mBuilder =
                NotificationCompat.Builder(context, mChannel) // notification channel
                    .setSmallIcon(R.mipmap.ic_launcher_round) // notification icon
                    .setContentTitle(title) // title for notification
                    .setContentText(body) // message for notification
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)

            val notificationManager = NotificationManagerCompat.from(context)



            notificationManager.notify(mNotificationId, mBuilder.build())
        }
    }
}
