/*
 * Keeps one lock-task-mode flag in private app SharedPreferences. The flag reads false until
 * setEnabled is first called.
 */
package de.jalrabex.app.data.device

import android.content.Context
import android.content.SharedPreferences

/** Remembers whether lock task mode is enabled. */
class LockTaskStore(context: Context) {
    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun isEnabled(): Boolean = prefs.getBoolean(KEY_ENABLED, false)

    fun setEnabled(enabled: Boolean) {
        // apply writes to disk asynchronously, but isEnabled sees the new value at once.
        prefs.edit().putBoolean(KEY_ENABLED, enabled).apply()
    }

    companion object {
        private const val PREFS_NAME = "buli_lock_task"
        private const val KEY_ENABLED = "lock_task_enabled"
    }
}
