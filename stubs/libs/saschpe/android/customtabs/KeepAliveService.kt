// Stand-in for saschpe.android.customtabs (not served by the registries this build uses): the service a Custom Tabs
// browser binds to (see CustomTabsHelper.addKeepAliveExtra); the binding alone keeps the app's process alive.
package saschpe.android.customtabs

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder

class KeepAliveService : Service() {
    override fun onBind(intent: Intent?): IBinder = Binder()
}
