/*
 * Passes package installs and updates on to the installation screen: a caller registers the
 * receiver with getIntentFilter's filter, and onReceive calls launchAppFinder on the activity the
 * receiver was built with.
 */
package com.renreren.sdk.v2.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.renreren.sdk.v2.activity.RenreRenInstallationActivity

/**
 * Below API 26: tells the installation screen when the wallet package is added or replaced.
 */
class InstallReceiver(private val activity: RenreRenInstallationActivity) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // A package: URI's scheme-specific part is the bare package name; a null intent or data
        // gives null here and nothing happens.
        if (intent?.data?.schemeSpecificPart == "com.beeasy.toppay") {
            activity.launchAppFinder()
        }
    }

    companion object {

        @JvmStatic
        fun getIntentFilter(): IntentFilter {
            val filter = IntentFilter()
            filter.addAction(Intent.ACTION_PACKAGE_ADDED)
            filter.addAction(Intent.ACTION_PACKAGE_REPLACED)
            filter.addDataScheme("package")
            return filter
        }
    }
}
