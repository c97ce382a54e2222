/*
 * Persists only the latest update-install state to private shared preferences, each write
 * replacing the previous values and stamping the current time.
 */
package de.jalrabex.app.update

import android.content.Context
import de.jalrabex.app.data.model.AppUpdateDto

class AppUpdateStateStore(context: Context) {
    private val prefs = context.applicationContext
        .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Writes the full update description; apply() commits asynchronously, and a null message is
     * stored as an empty string.
     */
    fun record(update: AppUpdateDto, status: UpdateInstallState, message: String? = null) {
        prefs.edit()
            .putInt(KEY_VERSION_CODE, update.versionCode)
            .putString(KEY_VERSION_NAME, update.versionName)
            .putString(KEY_SHA256, update.sha256)
            .putString(KEY_STATUS, status.wireName)
            .putString(KEY_MESSAGE, message.orEmpty())
            .putLong(KEY_UPDATED_AT, System.currentTimeMillis())
            .apply()
    }

    /**
     * Overwrites only version code, status, message and timestamp; the stored version name and
     * SHA-256 stay as last written by the other overload, even for a different version.
     */
    fun record(versionCode: Int, status: UpdateInstallState, message: String? = null) {
        prefs.edit()
            .putInt(KEY_VERSION_CODE, versionCode)
            .putString(KEY_STATUS, status.wireName)
            .putString(KEY_MESSAGE, message.orEmpty())
            .putLong(KEY_UPDATED_AT, System.currentTimeMillis())
            .apply()
    }

    companion object {
        private const val PREFS_NAME = "buli_app_update_state"
        private const val KEY_VERSION_CODE = "version_code"
        private const val KEY_VERSION_NAME = "version_name"
        private const val KEY_SHA256 = "sha256"
        private const val KEY_STATUS = "status"
        private const val KEY_MESSAGE = "message"
        private const val KEY_UPDATED_AT = "updated_at"
    }
}
