/*
 * Operations LockTaskController needs, kept apart from Activity so another host can supply them.
 */
package de.jalrabex.app.admin

interface LockTaskHost {
    fun isDeviceOwner(): Boolean
    fun isLockTaskActive(): Boolean
    fun isEnabled(): Boolean
    fun setEnabled(enabled: Boolean)
    fun applyDeviceOwnerHardening()
    fun clearDeviceOwnerHardening()
    fun setKeepScreenOn(on: Boolean)
    fun startLockTask()
    fun stopLockTask()
}
