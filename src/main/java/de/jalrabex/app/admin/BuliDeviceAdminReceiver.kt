/*
 * Device admin receiver for this app, with a helper that builds its component name.
 */
package de.jalrabex.app.admin

import android.app.admin.DeviceAdminReceiver
import android.content.ComponentName
import android.content.Context

class BuliDeviceAdminReceiver : DeviceAdminReceiver() {

    companion object {
        /**
         * Uses the application context, so the same ComponentName comes back from any Activity or
         * Context passed in.
         */
        fun componentName(context: Context): ComponentName =
            ComponentName(context.applicationContext, BuliDeviceAdminReceiver::class.java)
    }
}
