/*
 * Carries out the lock-task and device-owner operations that LockTaskHost declares, for one
 * Activity. The activity's window, DevicePolicyManager and ActivityManager do the work, and
 * LockTaskStore holds the enabled flag. Device-owner hardening makes this app's MainActivity the
 * persistent home activity, lists this package for lock task, and turns off the status bar and
 * keyguard. Starting lock task is posted to the decor view and retried once after a delay if the
 * mode did not take effect.
 */
package de.jalrabex.app.admin

import android.app.Activity
import android.app.ActivityManager
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.view.WindowManager
import de.jalrabex.app.MainActivity
import de.jalrabex.app.data.device.LockTaskStore

class ActivityLockTaskHost(
    private val activity: Activity,
    private val store: LockTaskStore,
) : LockTaskHost {

    /**
     * Nullable because the system service lookup may return null; every DPM-based method then does
     * nothing or reports false.
     */
    private val dpm: DevicePolicyManager? =
        activity.getSystemService(DevicePolicyManager::class.java)

    /**
     * Admin component passed to each DevicePolicyManager call below; these calls only succeed for
     * an active admin or device owner.
     */
    private val admin = BuliDeviceAdminReceiver.componentName(activity)

    private val pkg: String = activity.packageName

    /**
     * False both when this package is not device owner and when no DevicePolicyManager is
     * available.
     */
    override fun isDeviceOwner(): Boolean = dpm?.isDeviceOwnerApp(pkg) == true

    override fun isLockTaskActive(): Boolean {
        val am = activity.getSystemService(ActivityManager::class.java) ?: return false
        // Counts both pinned and locked modes as active; only LOCK_TASK_MODE_NONE means inactive.
        return am.lockTaskModeState != ActivityManager.LOCK_TASK_MODE_NONE
    }

    override fun isEnabled(): Boolean = store.isEnabled()

    override fun setEnabled(enabled: Boolean) {
        store.setEnabled(enabled)
    }

    override fun applyDeviceOwnerHardening() {
        val manager = dpm ?: return
        // Allow-lists only this package, so startLockTask enters full locked mode rather than
        // screen pinning.
        manager.setLockTaskPackages(admin, arrayOf(pkg))
        // Registers MainActivity as the persistent handler for the HOME intent, so pressing home
        // or rebooting lands in this app.
        manager.addPersistentPreferredActivity(
            admin,
            homeIntentFilter(),
            mainActivityComponent(),
        )
        manager.setStatusBarDisabled(admin, true)
        manager.setKeyguardDisabled(admin, true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On API 28 and later, FEATURE_NONE hides the home, overview, notification and
            // system-info affordances while locked.
            manager.setLockTaskFeatures(admin, DevicePolicyManager.LOCK_TASK_FEATURE_NONE)
        }
    }

    override fun clearDeviceOwnerHardening() {
        val manager = dpm ?: return
        // Drops this package's persistent HOME preference, so the user's chosen launcher handles
        // home again.
        manager.clearPackagePersistentPreferredActivities(admin, pkg)
        manager.setStatusBarDisabled(admin, false)
        manager.setKeyguardDisabled(admin, false)
    }

    override fun setKeepScreenOn(on: Boolean) {
        val window = activity.window
        if (on) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    override fun startLockTask() {
        // Posting defers the call until the decor view's message queue runs it, after the current
        // UI work. Any exception from startLockTask is swallowed.
        activity.window.decorView.post {
            runCatching { activity.startLockTask() }
            // One retry only: if lock task is still inactive after LOCK_TASK_RETRY_DELAY_MS, it
            // tries again and then gives up.
            activity.window.decorView.postDelayed({
                if (!isLockTaskActive()) {
                    runCatching { activity.startLockTask() }
                }
            }, LOCK_TASK_RETRY_DELAY_MS)
        }
    }

    override fun stopLockTask() {
        activity.stopLockTask()
    }

    private fun mainActivityComponent(): ComponentName =
        ComponentName(activity, MainActivity::class.java)

    companion object {
        private const val LOCK_TASK_RETRY_DELAY_MS = 400L

        private fun homeIntentFilter(): IntentFilter =
            IntentFilter(Intent.ACTION_MAIN).apply {
                addCategory(Intent.CATEGORY_HOME)
                addCategory(Intent.CATEGORY_DEFAULT)
            }
    }
}
