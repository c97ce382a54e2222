/*
 * Shows the screen for one page of the kiosk pager by looking up its KioskDestination and wiring
 * that screen to shell state owned by the caller. The player and admin screens write their
 * sessions into shared MutableState holders and increment activityTick when a session changes or
 * the user is active. Ending a player session and an admin logout both call logoutAll with the
 * same state holders.
 */
package de.jalrabex.app.ui.shell

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import de.jalrabex.app.data.AdminSession
import de.jalrabex.app.data.AppRepository
import de.jalrabex.app.ui.admin.AdminScreen
import de.jalrabex.app.ui.spieler.PlayerSession
import de.jalrabex.app.ui.spieler.SpielerScreen
import de.jalrabex.app.ui.statistik.StatistikScreen
import kotlin.enums.EnumEntries
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Seiteninhalt je Pager-Seite der TabletShell.
 */
@Composable
internal fun PagerScope.TabletShellPageContent(
    destinations: EnumEntries<KioskDestination>,
    page: Int,
    repository: AppRepository,
    onUnpair: () -> Unit,
    scope: CoroutineScope,
    pagerState: PagerState,
    onOpenUrl: (String) -> Unit,
    onOpenWifiSettings: () -> Unit,
    playerSessionState: MutableState<PlayerSession?>,
    activityTick: MutableIntState,
    adminSessionState: MutableState<AdminSession?>,
    showSettings: MutableState<Boolean>,
    logoutCountdownSeconds: MutableState<Int?>,
    tenantNameState: MutableState<String>,
) {
    // page must be a valid index into destinations, or the lookup throws; the selected entry picks
    // which screen is composed.
    when (destinations[page]) {
        KioskDestination.Statistik -> StatistikScreen(
            repository = repository,
            onUnpair = onUnpair,
            onScrollToSpieler = {
                scope.launch {
                    // animateScrollToPage is a suspend call, so it runs in the caller's scope;
                    // using the ordinal as page index works because EnumEntries lists entries in
                    // ordinal order, matching the lookup above.
                    pagerState.animateScrollToPage(KioskDestination.Spieler.ordinal)
                }
            },
            modifier = Modifier.fillMaxSize(),
        )
        // Starting a session stores it and counts as activity; the shell's own top bar is hidden
        // here.
        KioskDestination.Spieler -> SpielerScreen(
            repository = repository,
            activeSession = playerSessionState.value,
            onSessionStarted = {
                playerSessionState.value = it
                activityTick.intValue++
            },
            onSessionEnded = {
                logoutAll(scope, playerSessionState, adminSessionState, showSettings, logoutCountdownSeconds, repository, pagerState)
            },
            onActivity = { activityTick.intValue++ },
            onDeviceRejected = onUnpair,
            showTopBar = false,
            modifier = Modifier.fillMaxSize(),
        )
        // A session change overwrites the shown tenant name only when tenantName is non-null and
        // not blank, so "" or "  " keeps the previous name.
        KioskDestination.Admin -> AdminScreen(
            repository = repository,
            session = adminSessionState.value,
            onSessionChange = {
                adminSessionState.value = it
                it.tenantName?.takeIf { n -> n.isNotBlank() }?.let { n -> tenantNameState.value = n }
                activityTick.intValue++
            },
            onLogout = {
                logoutAll(scope, playerSessionState, adminSessionState, showSettings, logoutCountdownSeconds, repository, pagerState)
            },
            onOpenUrl = onOpenUrl,
            onOpenWifiSettings = onOpenWifiSettings,
            onUnpair = onUnpair,
            onActivity = { activityTick.intValue++ },
            modifier = Modifier.fillMaxSize(),
        )
    }
}
