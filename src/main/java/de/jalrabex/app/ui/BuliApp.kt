/*
 * Shows the pairing screen or the tablet shell depending on a paired flag held in Compose state,
 * and hands the host callbacks to the shell unchanged. The pairing screen sets the flag to true,
 * and unpairing sets it back to false, so the view switches within the running composition.
 */
package de.jalrabex.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import de.jalrabex.app.data.AppRepository
import de.jalrabex.app.data.PairOutcome
import de.jalrabex.app.data.model.AppUpdateDto
import de.jalrabex.app.ui.pairing.PairingScreen
import de.jalrabex.app.ui.shell.StartRoute
import de.jalrabex.app.ui.shell.TabletShell
import de.jalrabex.app.ui.shell.startRoute
import de.jalrabex.app.update.AppUpdateInstallOutcome

/** Entscheidet zwischen Pairing und der Tablet-Shell. */
@Composable
fun BuliApp(
    repository: AppRepository,
    onOpenUrl: (String) -> Unit,
    onSetKioskMode: (Boolean) -> Unit,
    isKioskEnabled: () -> Boolean,
    isDeviceOwner: () -> Boolean,
    onOpenAndroidSettings: () -> Unit,
    onOpenWifiSettings: () -> Unit,
    onOpenHomeSettings: () -> Unit,
    onAppUpdateAvailable: suspend (AppUpdateDto) -> AppUpdateInstallOutcome,
) {
    // The repository is read only on first composition; after that the flag changes only through
    // the onPaired and unpair lambdas.
    var paired by remember { mutableStateOf(repository.isPaired()) }

    when (startRoute(paired)) {
        // The pairing lambda is remembered per repository, so recomposition hands PairingScreen
        // the same instance.
        StartRoute.Pairing -> PairingScreen(
            onPair = remember<suspend (String) -> PairOutcome>(repository) { { code -> repository.pairTablet(code) } },
            onPaired = remember { { paired = true } },
        )
        // Unpair calls the repository before clearing the flag, so the pairing screen appears only
        // after that call returns.
        StartRoute.Shell -> TabletShell(
            repository = repository,
            unpair = remember(repository) { { repository.unpair(); paired = false } },
            onOpenUrl = onOpenUrl,
            onSetKioskMode = onSetKioskMode,
            isKioskEnabled = isKioskEnabled,
            isDeviceOwner = isDeviceOwner,
            onOpenAndroidSettings = onOpenAndroidSettings,
            onOpenWifiSettings = onOpenWifiSettings,
            onOpenHomeSettings = onOpenHomeSettings,
            onAppUpdateAvailable = onAppUpdateAvailable,
        )
    }
}
