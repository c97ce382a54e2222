/*
 * Drives kiosk mode through a LockTaskHost by setting the stored flag, then applying or removing
 * device-owner hardening and lock task.
 */
package de.jalrabex.app.admin

import android.app.Activity
import de.jalrabex.app.data.device.LockTaskStore

/**
 * Bridges [LockTaskStore] with device-owner/lock-task APIs.
 */
class LockTaskController(private val host: LockTaskHost) {

    constructor(activity: Activity, store: LockTaskStore) :
        this(ActivityLockTaskHost(activity, store))

    val isDeviceOwner: Boolean get() = host.isDeviceOwner()

    val isEnabled: Boolean get() = host.isEnabled()

    /**
     * Stores the flag first, so a later reconcile re-enters kiosk mode even if hardening or
     * starting fails here.
     */
    fun enable() {
        host.setEnabled(true)
        applyDeviceOwnerSetup()
        startLockTaskIfNeeded()
    }

    /**
     * Clears hardening only as device owner, then stops lock task and releases keep-screen-on.
     */
    fun disable() {
        host.setEnabled(false)
        if (host.isDeviceOwner()) {
            runCatching { host.clearDeviceOwnerHardening() }
        }
        stopLockTaskIfActive()
    }

    /**
     * Repeats enable's steps without writing the flag, and does nothing while disabled.
     */
    fun reconcile() {
        if (!host.isEnabled()) return
        applyDeviceOwnerSetup()
        startLockTaskIfNeeded()
    }

    private fun applyDeviceOwnerSetup() {
        if (!host.isDeviceOwner()) return
        runCatching { host.applyDeviceOwnerHardening() }
    }

    private fun startLockTaskIfNeeded() {
        host.setKeepScreenOn(true)
        // Screen-on is set even when lock task is already active; only the start call is skipped.
        if (host.isLockTaskActive()) return
        runCatching { host.startLockTask() }
    }

    private fun stopLockTaskIfActive() {
        if (host.isLockTaskActive()) {
            runCatching { host.stopLockTask() }
        }
        host.setKeepScreenOn(false)
    }
}
