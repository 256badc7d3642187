// Stand-in for saschpe.android.customtabs (not served by the registries this build uses): opens a link in a Custom Tabs
// browser when one is installed, and hands it to a fallback otherwise.
package saschpe.android.customtabs

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsService

object CustomTabsHelper {

    /** Opens a link when no browser supports Custom Tabs. */
    interface CustomTabFallback {
        fun openUri(context: Context, uri: Uri)
    }

    private const val EXTRA_KEEP_ALIVE = "android.support.customtabs.extra.KEEP_ALIVE"

    /** Asks the browser to bind to [KeepAliveService], which keeps the app's process alive while the tab is open. */
    fun addKeepAliveExtra(context: Context, intent: Intent) {
        val keepAlive = Intent().setClassName(context.packageName, KeepAliveService::class.java.name)
        intent.putExtra(EXTRA_KEEP_ALIVE, keepAlive)
    }

    fun openCustomTab(context: Context, customTabsIntent: CustomTabsIntent, uri: Uri, fallback: CustomTabFallback?) {
        val packageName = customTabsPackage(context)
        if (packageName != null) {
            customTabsIntent.intent.setPackage(packageName)
            customTabsIntent.launchUrl(context, uri)
        } else {
            fallback?.openUri(context, uri)
        }
    }

    /** The first installed browser that also offers the Custom Tabs service, or null. */
    private fun customTabsPackage(context: Context): String? {
        val packageManager = context.packageManager
        val browsers = packageManager.queryIntentActivities(Intent(Intent.ACTION_VIEW, Uri.parse("http://")), 0)
        return browsers.map { it.activityInfo.packageName }.firstOrNull { browser ->
            val service = Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION).setPackage(browser)
            packageManager.resolveService(service, 0) != null
        }
    }
}
