/*
 * Runs the tablet kiosk shell: it polls the shell config, draws the top bar and a pager of
 * KioskDestination pages, and layers the attract overlay and the settings sheet on top. Player and
 * admin sessions, the settings flag and the logout countdown are MutableStates owned here. They
 * are handed to the pages and to the sheet, which write them directly. Every touch, menu tap or
 * sheet activity bumps activityTick, and the logout and attract effects are keyed on it, so each
 * bump cancels and restarts both timers. logoutAll is the one path that ends sessions, used both
 * by the countdown and by the menu.
 */
package de.jalrabex.app.ui.shell

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import de.jalrabex.app.data.AdminSession
import de.jalrabex.app.data.AppRepository
import de.jalrabex.app.data.TabletShellConfigResult
import de.jalrabex.app.data.model.AppUpdateDto
import de.jalrabex.app.ui.admin.adminDisplayLabel
import de.jalrabex.app.ui.attract.AttractScreen
import de.jalrabex.app.ui.attract.awaitDismissGesture
import de.jalrabex.app.ui.attract.resolveAttractConfig
import de.jalrabex.app.ui.kiosk.KioskBrandStatusTone
import de.jalrabex.app.ui.kiosk.KioskColors
import de.jalrabex.app.ui.kiosk.KioskDimens
import de.jalrabex.app.ui.kiosk.KioskPillTone
import de.jalrabex.app.ui.kiosk.KioskScaffold
import de.jalrabex.app.ui.kiosk.KioskStatusPill
import de.jalrabex.app.ui.kiosk.KioskTenantBrand
import de.jalrabex.app.ui.spieler.PlayerSession
import de.jalrabex.app.ui.spieler.playerDisplayName
import de.jalrabex.app.update.AppUpdateInstallOutcome
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Die Tablet-Shell: Top-Bar mit Kneipe und Menü, die Seiten als Pager, Idle-Logout,
 * Attract-Screen und das Einstellungs-Sheet.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TabletShell(
    repository: AppRepository,
    unpair: () -> Unit,
    onOpenUrl: (String) -> Unit,
    onSetKioskMode: (Boolean) -> Unit,
    isKioskEnabled: () -> Boolean,
    isDeviceOwner: () -> Boolean,
    onOpenAndroidSettings: () -> Unit,
    onOpenWifiSettings: () -> Unit,
    onOpenHomeSettings: () -> Unit,
    onAppUpdateAvailable: suspend (AppUpdateDto) -> AppUpdateInstallOutcome,
) {
    // The page index equals the enum ordinal, so the pager, the start page and the menu highlight
    // all depend on the declaration order of KioskDestination.
    val destinations = KioskDestination.entries
    val scope = rememberCoroutineScope()
    val pagerState = rememberPagerState(initialPage = START_DESTINATION.ordinal) { destinations.size }
    val playerSessionState = remember { mutableStateOf<PlayerSession?>(null) }
    val adminSessionState = remember { mutableStateOf<AdminSession?>(null) }
    // Only changes of this counter matter, never its value; every effect keyed on it restarts
    // whenever it is incremented.
    val activityTick = remember { mutableIntStateOf(0) }
    val showSettings = remember { mutableStateOf(false) }
    // Null hides the countdown pill in the top bar; the logout effect sets it back to null at
    // every restart.
    val logoutCountdownSeconds = remember { mutableStateOf<Int?>(null) }
    // The cached name from the last pairing or stats call is shown until the config has loaded.
    val tenantNameState = remember { mutableStateOf(repository.pairedTenantName().orEmpty()) }
    val connectionStatus = remember { mutableStateOf(TabletConnectionStatus.Unknown) }
    val attractConfig = remember {
        mutableStateOf(resolveAttractConfig(tenantNameState.value, null, TABLET_ATTRACT_MODE_MILLIS, TABLET_IDLE_LOGOUT_MILLIS))
    }
    val showAttract = remember { mutableStateOf(false) }
    // Derived on each recomposition; when it flips, the logout effect below restarts or stops.
    val signedIn = playerSessionState.value != null || adminSessionState.value != null

    // Loaded at start and then every refresh interval; a rejected device unpairs, which leaves the
    // shell and so ends this loop.
    LaunchedEffect(repository) {
        // The delay follows every outcome, so an unreachable server is retried at the normal
        // refresh interval and not sooner.
        while (true) {
            when (val result = repository.tabletShellConfig()) {
                is TabletShellConfigResult.Loaded -> {
                    val config = result.config
                    tenantNameState.value = config.tenantName
                    attractConfig.value = resolveAttractConfig(
                        config.tenantName, config.attractConfig, TABLET_ATTRACT_MODE_MILLIS, TABLET_IDLE_LOGOUT_MILLIS,
                    )
                    connectionStatus.value = TabletConnectionStatus.Online
                    // The update callback suspends this loop until it returns, so the next refresh
                    // waits for it; its outcome is not used here.
                    config.appUpdate?.let { onAppUpdateAvailable(it) }
                }
                TabletShellConfigResult.DeviceRejected -> unpair()
                // Tenant name and attract config keep their last loaded values, so only the
                // connection status changes while offline.
                TabletShellConfigResult.Unreachable -> connectionStatus.value = TabletConnectionStatus.Offline
            }
            delay(TABLET_SHELL_CONFIG_REFRESH_MILLIS)
        }
    }

    // Every activity tick or session change restarts the countdown; the badge shows only in its
    // last window, and at zero both sessions end.
    LaunchedEffect(activityTick.intValue, signedIn, attractConfig.value.playerLogoutTimeoutMillis) {
        logoutCountdownSeconds.value = null
        if (!signedIn) return@LaunchedEffect
        // Counts down in steps of at most one second so the badge value is refreshed each second;
        // 2500 ms, for example, runs as 1000, 1000 and 500 ms. A timeout of zero or less skips the
        // loop and logs out at once.
        var remaining = attractConfig.value.playerLogoutTimeoutMillis
        while (remaining > 0L) {
            logoutCountdownSeconds.value = logoutBadgeSeconds(remaining)
            val step = remaining.coerceAtMost(1_000L)
            delay(step)
            remaining -= step
        }
        // Reached only when no key changed for the whole timeout, because any key change cancels
        // this coroutine during one of its delays.
        logoutAll(scope, playerSessionState, adminSessionState, showSettings, logoutCountdownSeconds, repository, pagerState)
    }

    // Once the overlay is up this effect exits at once, since showAttract is a key; dismissing
    // clears the flag and bumps activity, which starts a fresh idle wait. The logout countdown is
    // a separate effect and keeps running under the overlay.
    LaunchedEffect(activityTick.intValue, showAttract.value, attractConfig.value) {
        if (!attractConfig.value.enabled || showAttract.value) return@LaunchedEffect
        delay(attractConfig.value.idleTimeoutMillis)
        showAttract.value = true
    }

    // The initial pass sees every touch before the screens below handle it, without consuming it.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .pointerInput(Unit) {
                awaitEachGesture {
                    // Only the first down of each gesture counts, so a long drag or scroll is one
                    // activity; requireUnconsumed = false counts the press whether or not it has
                    // been consumed.
                    awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
                    activityTick.intValue++
                }
            },
    ) {
        KioskScaffold(
            topBar = {
                TabletShellTopBar(
                    tenantName = tenantNameState.value,
                    connectionStatus = connectionStatus.value,
                    countdownSeconds = logoutCountdownSeconds.value,
                    currentPage = pagerState.currentPage,
                    signedIn = signedIn,
                    onSelect = { label ->
                        activityTick.intValue++
                        when (label) {
                            "Einstellungen" -> showSettings.value = true
                            "Ausloggen" -> logoutAll(scope, playerSessionState, adminSessionState, showSettings, logoutCountdownSeconds, repository, pagerState)
                            else -> scope.launch {
                                // Any label other than the two action strings above is taken as a
                                // page and mapped back to its index through
                                // KioskDestination.label, so the page labels in SHELL_MENU_LABELS
                                // must match those labels exactly.
                                pagerState.animateScrollToPage(destinations.indexOfFirst { it.label == label })
                            }
                        }
                    },
                )
            },
        ) {
            // Pages receive the shared session states, so a sign-in inside a page turns signedIn
            // on here and starts the logout countdown.
            HorizontalPager(state = pagerState, modifier = Modifier.fillMaxSize()) { page ->
                TabletShellPageContent(
                    destinations = destinations,
                    page = page,
                    repository = repository,
                    onUnpair = unpair,
                    scope = scope,
                    pagerState = pagerState,
                    onOpenUrl = onOpenUrl,
                    onOpenWifiSettings = onOpenWifiSettings,
                    playerSessionState = playerSessionState,
                    activityTick = activityTick,
                    adminSessionState = adminSessionState,
                    showSettings = showSettings,
                    logoutCountdownSeconds = logoutCountdownSeconds,
                    tenantNameState = tenantNameState,
                )
            }
        }

        // Drawn after the scaffold in the same Box, so it covers the pages; touches on it still
        // reach the Box's initial-pass tracker first.
        if (showAttract.value) {
            val dismiss: () -> Unit = {
                showAttract.value = false
                activityTick.intValue++
            }
            AttractScreen(
                tenantName = tenantNameState.value,
                config = attractConfig.value,
                onDismiss = dismiss,
                modifier = Modifier.pointerInput(Unit) { awaitDismissGesture(dismiss) },
            )
        }
    }

    // The sheet is outside the tracked Box, so its touches do not bump activityTick on their own;
    // the onActivity callback passed below does that instead.
    if (showSettings.value) {
        val admin = adminSessionState.value
        val player = playerSessionState.value
        // Re-read whenever the sheet opens, and after each switch, since the store is not observable.
        val kioskEnabled = remember { mutableStateOf(isKioskEnabled()) }
        ModalBottomSheet(
            onDismissRequest = { showSettings.value = false },
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
            sheetMaxWidth = Dp.Unspecified,
            containerColor = KioskColors.navy,
        ) {
            AccountSettingsContent(
                // The admin takes precedence, as in the sheet body.
                subtitle = admin?.let { "Angemeldet als ${adminDisplayLabel(it.displayName, it.email)}" }
                    ?: player?.let { "Angemeldet als ${playerDisplayName(it.player.firstName, it.player.lastName)}" }
                    ?: "",
                onDismiss = { showSettings.value = false },
                activeAdmin = admin,
                kioskEnabled = kioskEnabled.value,
                deviceOwner = isDeviceOwner(),
                onSetKioskMode = {
                    onSetKioskMode(it)
                    kioskEnabled.value = isKioskEnabled()
                },
                onOpenAndroidSettings = onOpenAndroidSettings,
                onOpenHomeSettings = onOpenHomeSettings,
                onActivity = { activityTick.intValue++ },
                playerSession = player,
                repository = repository,
                onAdminUpdated = { adminSessionState.value = it },
                onPlayerUpdated = { playerSessionState.value = it },
            )
        }
    }
}

/**
 * A stateless bar with the tenant brand and its connection tone, an optional logout pill, then one
 * text button per SHELL_MENU_LABELS entry. The first KioskDestination.entries.size labels are
 * treated as pages in enum order, and the current one is drawn gold. Later labels are actions that
 * stay disabled until someone is signed in.
 */
@Composable
private fun TabletShellTopBar(
    tenantName: String,
    connectionStatus: TabletConnectionStatus,
    countdownSeconds: Int?,
    currentPage: Int,
    signedIn: Boolean,
    onSelect: (String) -> Unit,
) {
    Surface(modifier = Modifier.fillMaxWidth(), color = KioskColors.topbarNavy) {
        Row(
            modifier = Modifier
                .height(KioskDimens.topBarHeight)
                .fillMaxWidth()
                .padding(horizontal = 28.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            KioskTenantBrand(
                tenantName = tenantName,
                // The tone alone is a colour; the label gives the same state as text.
                modifier = Modifier.semantics { stateDescription = connectionStatus.label },
                statusTone = when (connectionStatus) {
                    TabletConnectionStatus.Unknown -> KioskBrandStatusTone.Neutral
                    TabletConnectionStatus.Online -> KioskBrandStatusTone.Online
                    TabletConnectionStatus.Offline -> KioskBrandStatusTone.Offline
                },
            )
            Spacer(Modifier.weight(1f))
            // The number comes from countdownSeconds, which the shell rewrites on each countdown
            // step.
            countdownSeconds?.let { KioskStatusPill(label = "Ausloggen in $it s", tone = KioskPillTone.Warning) }
            // Settings and logout only mean something with a signed-in admin or player.
            SHELL_MENU_LABELS.forEachIndexed { index, label ->
                val isPage = index < KioskDestination.entries.size
                TextButton(
                    onClick = { onSelect(label) },
                    enabled = isPage || signedIn,
                    colors = ButtonDefaults.textButtonColors(
                        contentColor = if (isPage && index == currentPage) KioskColors.gold else KioskColors.muted,
                        disabledContentColor = KioskColors.panelBorder,
                    ),
                ) {
                    Text(label, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

/**
 * Ends the player session on the server (best effort), drops both sessions, closes the settings,
 * clears the countdown and returns to the start page.
 */
internal fun logoutAll(
    scope: CoroutineScope,
    playerSessionState: MutableState<PlayerSession?>,
    adminSessionState: MutableState<AdminSession?>,
    showSettings: MutableState<Boolean>,
    logoutCountdownSeconds: MutableState<Int?>,
    repository: AppRepository,
    pagerState: PagerState,
) {
    // The token is read before the state is cleared, since clearing drops the session that holds
    // it.
    val token = playerSessionState.value?.sessionToken
    playerSessionState.value = null
    adminSessionState.value = null
    showSettings.value = false
    logoutCountdownSeconds.value = null
    // Only a player session leads to a server call here; the admin session is dropped locally. The
    // call starts after the local state is already cleared, so its result cannot restore anything.
    token?.let { scope.launch { repository.logout(it) } }
    // Both launches use the scope passed in, so if that is the shell's remembered scope they are
    // cancelled when the shell leaves composition.
    scope.launch { pagerState.animateScrollToPage(START_DESTINATION.ordinal) }
}
