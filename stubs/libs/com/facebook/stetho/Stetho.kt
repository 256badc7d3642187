// Stand-in for com.facebook.stetho (debugging bridge, not served by the registries this build uses): the call is kept
// so the app starts as written, but no debugging bridge is started.
package com.facebook.stetho

import android.content.Context

object Stetho {
    @Suppress("UNUSED_PARAMETER")
    fun initializeWithDefaults(context: Context) {
    }
}
