/*
 * Checks LockTaskController against Robolectric's DevicePolicyManager and ActivityManager. The
 * controller is built on the launched MainActivity, and the lock task state is read back after the
 * main looper has run. The first test makes the app device owner through BuliDeviceAdminReceiver's
 * component before launching. The second test relies on the activity relocking on resume, driven
 * by moving the scenario between STARTED and RESUMED.
 */
package de.jalrabex.app

import android.app.ActivityManager
import android.app.admin.DevicePolicyManager
import android.os.Looper
import androidx.lifecycle.Lifecycle
import de.jalrabex.app.admin.BuliDeviceAdminReceiver
import de.jalrabex.app.admin.LockTaskController
import de.jalrabex.app.data.device.LockTaskStore
import java.time.Duration
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Kiosk mode: LockTaskController on MainActivity through ActivityLockTaskHost, as device owner. */
class KioskModeTest : AppTestBase() {
    private val dpm get() = context.getSystemService(DevicePolicyManager::class.java)!!
    private val admin get() = BuliDeviceAdminReceiver.componentName(context)

    private fun lockTaskState() = context.getSystemService(ActivityManager::class.java)!!.lockTaskModeState

    /**
     * Runs up to a second of queued main-looper work, so posted lock task calls have taken effect
     * before the assertions.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    @Test
    fun enableHardensAndLocksTheTaskAndDisableReleasesIt() {
        // Has to come before the controller is built, so that isDeviceOwner is true.
        shadowOf(dpm).setDeviceOwner(admin)
        launch()
        lateinit var controller: LockTaskController
        // The controller needs the Activity, so it is created inside onActivity.
        scenario!!.onActivity { controller = LockTaskController(it, LockTaskStore(it)) }
        assertTrue(controller.isDeviceOwner)

        controller.enable()
        idle()
        assertTrue(LockTaskStore(context).isEnabled())
        // Enabling allows only this package in lock task mode and switches off every lock task
        // feature.
        assertArrayEquals(arrayOf(context.packageName), dpm.getLockTaskPackages(admin))
        assertEquals(DevicePolicyManager.LOCK_TASK_FEATURE_NONE, dpm.getLockTaskFeatures(admin))
        assertEquals(ActivityManager.LOCK_TASK_MODE_LOCKED, lockTaskState())

        controller.disable()
        idle()
        assertFalse(controller.isEnabled)
        assertEquals(ActivityManager.LOCK_TASK_MODE_NONE, lockTaskState())
    }

    @Test
    fun resumingTheActivityRestoresALostLockTaskOnlyWhileEnabled() {
        launch()
        // Each step builds a fresh controller and store, so only the persisted enabled flag
        // carries over between steps.
        scenario!!.onActivity { LockTaskController(it, LockTaskStore(it)).enable() }
        idle()
        // Leaves lock task mode without going through the controller; the STARTED then RESUMED
        // round trip makes the activity resume again.
        scenario!!.onActivity { it.stopLockTask() }
        scenario!!.moveToState(Lifecycle.State.STARTED)
        scenario!!.moveToState(Lifecycle.State.RESUMED)
        idle()
        assertEquals(ActivityManager.LOCK_TASK_MODE_LOCKED, lockTaskState())

        // After disable, the same resume round trip has to leave the task unlocked.
        scenario!!.onActivity { LockTaskController(it, LockTaskStore(it)).disable() }
        scenario!!.moveToState(Lifecycle.State.STARTED)
        scenario!!.moveToState(Lifecycle.State.RESUMED)
        idle()
        assertEquals(ActivityManager.LOCK_TASK_MODE_NONE, lockTaskState())
    }
}
