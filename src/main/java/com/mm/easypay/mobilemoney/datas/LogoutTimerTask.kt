/*
 * Timer task that, when fired on any screen other than LoginActivity, reads this process's
 * importance from ActivityManager.getMyMemoryState. It then either finishes this activity and
 * those below it with the same affinity, or replaces the current activity with the login screen.
 */
package com.mm.easypay.mobilemoney.datas

import android.app.Activity
import android.app.ActivityManager

import com.mm.easypay.mobilemoney.activities.LoginActivity

import java.util.TimerTask

class LogoutTimerTask(private val activity: Activity) : TimerTask() {
    override fun run() {
        if (activity !is LoginActivity) {
            val processInfo = ActivityManager.RunningAppProcessInfo()
            ActivityManager.getMyMemoryState(processInfo)
            // In the background the task is closed; in the foreground the user is sent back to login.
            if (processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    activity.finishAffinity()
            } else {
                activity.finish()
                // Passing 0, 0 turns off the exit and enter animations, so the switch to login
                // shows no transition.
                activity.overridePendingTransition(0, 0)
                activity.startActivity(LoginActivity.newIntent(activity))
                activity.overridePendingTransition(0, 0)
            }
        }
    }
}
