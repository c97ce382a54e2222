/*
 * Receives the package installer's status broadcast for an update session and records the result
 * in AppUpdateStateStore under the version code carried in the intent. pendingIntent builds the
 * callback handed to the installer, which later adds its status extras and fires it here. Success
 * relaunches the app, pending user action opens the installer's confirmation screen, and any other
 * status is stored as Failed with the installer's message.
 */
package de.jalrabex.app.update

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.os.Build
import android.util.Log

class AppUpdateInstallReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // A missing status extra defaults to STATUS_FAILURE, so such a broadcast falls into the
        // failure branch.
        val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)
        when (status) {
            PackageInstaller.STATUS_SUCCESS -> {
                // A missing version code extra is recorded as 0.
                AppUpdateStateStore(context).record(
                    versionCode = intent.getIntExtra(EXTRA_VERSION_CODE, 0),
                    status = UpdateInstallState.Installed,
                )
                Log.i(TAG, "App update installed successfully")
                // Restarts the app in a fresh task; if no launch intent exists the chain stops and
                // nothing starts.
                context.packageManager.getLaunchIntentForPackage(context.packageName)
                    ?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    ?.let(context::startActivity)
            }

            PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                AppUpdateStateStore(context).record(
                    versionCode = intent.getIntExtra(EXTRA_VERSION_CODE, 0),
                    status = UpdateInstallState.PendingUserAction,
                )
                Log.w(TAG, "App update needs user action")
                // The receiver's context is not an activity, so the confirmation intent needs
                // FLAG_ACTIVITY_NEW_TASK to start.
                intent.pendingUserActionIntent()?.let { confirmIntent ->
                    confirmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(confirmIntent)
                }
            }

            else -> {
                val message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE).orEmpty()
                AppUpdateStateStore(context).record(
                    versionCode = intent.getIntExtra(EXTRA_VERSION_CODE, 0),
                    status = UpdateInstallState.Failed,
                    message = message,
                )
                Log.w(TAG, "App update failed with status $status $message")
            }
        }
    }

    companion object {
        private const val TAG = "AppUpdateReceiver"
        private const val EXTRA_VERSION_CODE = "version_code"

        /**
         * The version code doubles as request code, so each version gets its own PendingIntent,
         * while FLAG_UPDATE_CURRENT refreshes the extras of an existing one for the same version.
         */
        fun pendingIntent(context: Context, versionCode: Int): PendingIntent {
            // Mutable so the package installer can attach its status extras
            val flags = PendingIntent.FLAG_UPDATE_CURRENT or
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0
            val intent = Intent(context, AppUpdateInstallReceiver::class.java)
                .setPackage(context.packageName)
                .putExtra(EXTRA_VERSION_CODE, versionCode)
            return PendingIntent.getBroadcast(context, versionCode, intent, flags)
        }

        /**
         * Android 13 added the typed getParcelableExtra overload; older releases use the
         * deprecated untyped one.
         */
        @Suppress("DEPRECATION")
        private fun Intent.pendingUserActionIntent(): Intent? =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)
            } else {
                getParcelableExtra(Intent.EXTRA_INTENT)
            }
    }
}
