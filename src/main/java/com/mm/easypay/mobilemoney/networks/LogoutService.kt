/*
 * A started Service that arms a 30-second delayed callback on a Handler when it is created and
 * cancels it when it is destroyed. onBind returns null, so clients cannot bind to it. The
 * handler's own callback only logs the messages that reach it.
 */
package com.mm.easypay.mobilemoney.networks

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.util.Log

class LogoutService: Service() {

    private val TAG = "Service"

    private val LOGOUT_TIMEOUT: Long = 30000L

    //LogoutHandler
    private var autoLogoutHandler: Handler = Handler(Handler.Callback {
        Log.e(TAG, "handleMessage: $it")
        true
    })

    //LogoutRunnable
    private val autoLogoutCallBack = Runnable {
    }

    /**
     * Removing the callback before posting keeps at most one pending callback. Repeated calls
     * therefore restart the 30 000 ms countdown instead of stacking callbacks.
     */
    private fun resetDisconnectTimer() {
        autoLogoutHandler.removeCallbacks(autoLogoutCallBack)
        autoLogoutHandler.postDelayed(autoLogoutCallBack, LOGOUT_TIMEOUT)
    }

    private fun stopDisconnectTimer() {
        autoLogoutHandler.removeCallbacks(autoLogoutCallBack)
    }

    override fun onBind(intent: Intent): IBinder? {
       return null
    }

    override fun onCreate() {
        super.onCreate()
        resetDisconnectTimer()
    }

    override fun onDestroy() {
        super.onDestroy()
        stopDisconnectTimer()
    }

}
