/*
 * Wires the app together at startup: onCreate builds one LockTaskController and one AppRepository
 * over the API, device state, bet outbox and local admin access stores. It then composes BuliApp
 * and passes it lambdas that reach back into the activity for URLs, kiosk mode, settings screens
 * and update installs. The lock task controller lives in a field because onResume needs it after
 * onCreate has run.
 */
package de.jalrabex.app

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import de.jalrabex.app.admin.LockTaskController
import de.jalrabex.app.data.AppRepository
import de.jalrabex.app.data.api.ApiModule
import de.jalrabex.app.data.device.DeviceStateStore
import de.jalrabex.app.data.device.LocalAdminAccessStore
import de.jalrabex.app.data.device.LockTaskStore
import de.jalrabex.app.data.local.BuliDatabase
import de.jalrabex.app.data.local.RoomPendingBetStore
import de.jalrabex.app.data.outbox.TippOutbox
import de.jalrabex.app.ui.BuliApp
import de.jalrabex.app.ui.theme.BuliTheme
import de.jalrabex.app.update.AppUpdateInstaller

/**
 * The only activity: builds the repository with its stores and hands BuliApp the platform
 * callbacks (URLs, kiosk mode, settings screens, app updates).
 */
class MainActivity : ComponentActivity() {
    /**
     * Assigned first thing in onCreate, before setContent and before any onResume, so every lambda
     * and reconcile call finds it set; a lateinit read before that would throw.
     */
    private lateinit var lockTask: LockTaskController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lockTask = LockTaskController(this, LockTaskStore(this))
        // A local built once per onCreate and held only by the composition's closures, so a
        // recreated activity builds a fresh repository with fresh stores.
        val repository = AppRepository(
            ApiModule.api,
            DeviceStateStore(this),
            TippOutbox(RoomPendingBetStore(BuliDatabase.get(this).pendingBetDao())),
            LocalAdminAccessStore(this),
        )
        val updateInstaller = AppUpdateInstaller(this)
        // The kiosk lambdas read lockTask when BuliApp calls them, not at composition, so
        // isKioskEnabled and isDeviceOwner report the controller's current state each time.
        setContent {
            BuliTheme {
                BuliApp(
                    repository = repository,
                    onOpenUrl = { url -> startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) },
                    onSetKioskMode = { enabled -> if (enabled) lockTask.enable() else lockTask.disable() },
                    isKioskEnabled = { lockTask.isEnabled },
                    isDeviceOwner = { lockTask.isDeviceOwner },
                    onOpenAndroidSettings = { startActivity(Intent(Settings.ACTION_SETTINGS)) },
                    onOpenWifiSettings = { startActivity(Intent(Settings.ACTION_WIFI_SETTINGS)) },
                    onOpenHomeSettings = { startActivity(Intent(Settings.ACTION_HOME_SETTINGS)) },
                    onAppUpdateAvailable = updateInstaller::install,
                )
            }
        }
    }

    /** Restores lock task after the activity comes back, e.g. from a settings screen. */
    override fun onResume() {
        super.onResume()
        lockTask.reconcile()
    }
}
