/*
 * Builds the kiosk admin screen for a club's players. It switches between a player list and a
 * round picker that opens a per-round roster. The list comes from one fetch that includes archived
 * players and is keyed on an integer reload counter. Retry, edit, archive, restore and PIN reset
 * all bump that counter to fetch again. resetPin, revokeHandies, archive and restore write the
 * screen's remembered holders directly and share one busy flag, so only one of those requests runs
 * at a time. A successful PIN reset fills the holder that opens the PIN dialog, and the edit
 * dialog stays open while a player is set for editing.
 */
package de.jalrabex.app.ui.players

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import de.jalrabex.app.data.AdminPlayerListResult
import de.jalrabex.app.data.AppRepository
import de.jalrabex.app.data.PlayerMutationResult
import de.jalrabex.app.data.PlayerPinResult
import de.jalrabex.app.data.model.AdminPlayerDto
import de.jalrabex.app.printer.PrinterSettingsStore
import de.jalrabex.app.ui.kiosk.KioskColors
import de.jalrabex.app.ui.kiosk.KioskDimens
import de.jalrabex.app.ui.spieler.playerDisplayName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * onUnauthorized is called whenever a request reports the token as unauthorized, and onActivity is
 * passed on to the list content and both dialogs.
 */
@Composable
fun PlayerAdminScreen(
    repository: AppRepository,
    accessToken: String,
    onActivity: () -> Unit,
    onUnauthorized: () -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Holds every fetched player, archived ones included; the tabs split it below.
    var players by remember { mutableStateOf<List<AdminPlayerDto>>(emptyList()) }
    // Chooses between the loading text, the error with a retry button, and the player list.
    var listState by remember { mutableStateOf(PlayerListState.Loading) }
    // The holders are handed to PlayerAdminBoxContent and the player actions, which write them.
    val reloadKeyState = remember { mutableIntStateOf(0) }
    val tabState = remember { mutableStateOf(PlayerAdminTab.Active) }
    val editingState = remember { mutableStateOf<AdminPlayerDto?>(null) }
    val pinRevealState = remember { mutableStateOf<PinReveal?>(null) }
    val busyState = remember { mutableStateOf(false) }
    val actionMessageState = remember { mutableStateOf<String?>(null) }
    // Starts as true, and every action sets it back to true before its request; only a successful
    // revokeHandies sets it to false.
    val actionMessageDangerState = remember { mutableStateOf(true) }
    var reloadKey by reloadKeyState
    var tab by tabState
    var editing by editingState
    var pinReveal by pinRevealState
    var actionMessage by actionMessageState
    var actionMessageDanger by actionMessageDangerState
    // selectedRoundId being non-null while the Rounds segment is shown means a round's roster is
    // open instead of the picker.
    var segment by remember { mutableStateOf(PlayerAdminSegment.Players) }
    var selectedRoundId by remember { mutableStateOf<Long?>(null) }
    // Vereinsname für den PIN-Dialog — einmal pro Token geladen statt pro Dialog neu.
    var tenantName by remember { mutableStateOf<String?>(null) }
    val context = LocalContext.current
    val printerSettingsStore = remember { PrinterSettingsStore(context) }
    val scope = rememberCoroutineScope()

    // Keyed on the token, so a new token fetches the name again; until it arrives, the PIN dialog
    // gets a null clubName.
    LaunchedEffect(accessToken) {
        tenantName = repository.adminMeTenantName(accessToken)
    }

    // Inside a round's player list, back returns to the round picker; otherwise it leaves the screen.
    val inRoster = segment == PlayerAdminSegment.Rounds && selectedRoundId != null
    BackHandler {
        if (inRoster) {
            selectedRoundId = null
        } else {
            onBack()
        }
    }

    // Runs on first composition with reloadKey 0 and again on every bump. Each run first switches
    // to Loading, so the list is replaced by the loading text during every reload, including the
    // ones after an action.
    LaunchedEffect(reloadKey) {
        listState = PlayerListState.Loading
        when (val result = repository.adminListPlayers(accessToken, includeArchived = true)) {
            is AdminPlayerListResult.Loaded -> {
                players = result.players
                // A successful load clears any action message and resets danger. An error from an
                // earlier action therefore disappears on the next reload, and revokeHandies'
                // success message is kept only until then.
                actionMessage = null
                actionMessageDanger = true
                listState = PlayerListState.Loaded
            }
            // listState is not changed here; what happens next is left to onUnauthorized.
            AdminPlayerListResult.Unauthorized -> onUnauthorized()
            AdminPlayerListResult.Unreachable -> listState = PlayerListState.Error
        }
    }

    // Recomputed only when players changes, not when the tab flips; isPlayerArchived on archivedAt
    // decides which side each player lands on.
    val active = remember(players) { players.filterNot { isPlayerArchived(it.archivedAt) } }
    val archived = remember(players) { players.filter { isPlayerArchived(it.archivedAt) } }
    val visible = if (tab == PlayerAdminTab.Active) active else archived
    // Captured once per reloadKey value, so it stays fixed between reloads instead of changing on
    // every recomposition.
    val nowEpochMs = remember(reloadKey) { System.currentTimeMillis() }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(KioskColors.navy)
            .imePadding()
            .padding(
                start = KioskDimens.screenPadding,
                end = KioskDimens.screenPadding,
                top = 28.dp,
                bottom = KioskDimens.screenPadding,
            ),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The toolbar is hidden while a roster is open; the system back button or the roster's own
        // onBack clears selectedRoundId to return to the picker.
        if (!inRoster) {
            PlayerAdminToolbar(
                segment = segment,
                tab = tab,
                activeCount = active.size,
                archivedCount = archived.size,
                onSegmentChange = {
                    segment = it
                    if (it == PlayerAdminSegment.Players) selectedRoundId = null
                },
                onTabChange = { tab = it },
                onBack = onBack,
            )
        }

        when (segment) {
            PlayerAdminSegment.Players -> {
                if (actionMessage != null) {
                    // actionMessage is a delegated local, so Kotlin cannot smart-cast it; the null
                    // check just above is what guards the !!.
                    PlayerFormMessage(actionMessage!!, danger = actionMessageDanger)
                }

                when (listState) {
                    PlayerListState.Loading -> Text(
                        text = "Spieler werden geladen ...",
                        color = KioskColors.muted,
                        style = MaterialTheme.typography.titleMedium,
                    )
                    PlayerListState.Error -> Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
                        Text(
                            text = "Spielerliste konnte nicht geladen werden. Bitte prüfe die Verbindung.",
                            color = KioskColors.danger,
                            style = MaterialTheme.typography.titleMedium,
                        )
                        // Bumping reloadKey re-runs the fetch effect, which starts by showing
                        // Loading again.
                        OutlinedButton(
                            onClick = { reloadKey += 1 },
                            modifier = Modifier.heightIn(min = 56.dp),
                            shape = MaterialTheme.shapes.large,
                            border = BorderStroke(1.dp, KioskColors.panelBorder),
                            colors = ButtonDefaults.outlinedButtonColors(contentColor = KioskColors.gold),
                        ) {
                            AdminScreenButtonLabel(title = "Erneut versuchen")
                        }
                    }
                    // weight(1f) gives the list whatever height the Column has left after the
                    // toolbar and any message.
                    PlayerListState.Loaded -> BoxWithConstraints(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth(),
                    ) {
                        // visiblePlayers is already narrowed to the current tab, while the holders
                        // are passed whole so the content can write them.
                        PlayerAdminBoxContent(
                            visiblePlayers = visible,
                            nowEpochMs = nowEpochMs,
                            scope = scope,
                            repository = repository,
                            accessToken = accessToken,
                            printerSettingsStore = printerSettingsStore,
                            onUnauthorized = onUnauthorized,
                            tab = tabState,
                            busy = busyState,
                            editing = editingState,
                            actionMessage = actionMessageState,
                            actionMessageDanger = actionMessageDangerState,
                            pinReveal = pinRevealState,
                            reloadKey = reloadKeyState,
                            onActivity = onActivity,
                        )
                    }
                }
            }
            PlayerAdminSegment.Rounds -> {
                val roundId = selectedRoundId
                // With no round chosen, the picker is shown; picking stores the round's id, which
                // switches this branch to the roster.
                if (roundId == null) {
                    RoundPickerSection(
                        repository = repository,
                        accessToken = accessToken,
                        onUnauthorized = onUnauthorized,
                        onPick = { round -> selectedRoundId = round.id },
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth(),
                    )
                } else {
                    RoundRosterSection(
                        repository = repository,
                        accessToken = accessToken,
                        roundId = roundId,
                        onUnauthorized = onUnauthorized,
                        onBack = { selectedRoundId = null },
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth(),
                    )
                }
            }
        }
    }

    // Composed while editing is non-null. onSave reports Unauthorized to onUnauthorized but still
    // returns the result to the dialog, and onSaved closes the dialog and bumps reloadKey.
    editing?.let { player ->
        EditPlayerDialog(
            player = player,
            onActivity = onActivity,
            onSave = { firstName, lastName ->
                val result = repository.adminUpdatePlayer(accessToken, player.id, firstName, lastName)
                if (result == PlayerMutationResult.Unauthorized) onUnauthorized()
                result
            },
            onSaved = {
                editing = null
                reloadKey += 1
            },
            onCancel = { editing = null },
        )
    }

    // Stays open until onClose clears pinReveal; the reload started by the reset does not touch
    // this holder.
    pinReveal?.let { reveal ->
        PinRevealDialog(
            repository = repository,
            accessToken = accessToken,
            playerId = reveal.playerId,
            playerName = reveal.name,
            pin = reveal.pin,
            clubName = tenantName,
            autoPrint = reveal.autoPrint,
            onActivity = onActivity,
            onUnauthorized = onUnauthorized,
            onClose = { pinReveal = null },
        )
    }
}

/**
 * Requests a new PIN for the player. On Issued it stores what the PIN dialog needs and reloads the
 * list; other results become an action message.
 */
internal fun resetPin(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    actionMessage: MutableState<String?>,
    actionMessageDanger: MutableState<Boolean>,
    repository: AppRepository,
    accessToken: String,
    printerSettingsStore: PrinterSettingsStore,
    onUnauthorized: () -> Unit,
    pinReveal: MutableState<PinReveal?>,
    reloadKey: MutableIntState,
    player: AdminPlayerDto,
) {
    // Returns at once while any of the four actions is in flight, so a second tap is dropped
    // rather than queued.
    if (busy.value) return
    busy.value = true
    // Cleared before the request starts, so an old message disappears as soon as the action
    // begins.
    actionMessage.value = null
    actionMessageDanger.value = true
    scope.launch {
        // Outcomes other than Issued and Unauthorized go through createPlayerMessage, with danger
        // left at true.
        when (val outcome = repository.adminResetPlayerPin(accessToken, player.id)) {
            is PlayerPinResult.Issued -> {
                // autoPrint needs both flags. A configured printer with autoPrintPinReset off
                // gives false, and so does autoPrintPinReset on without a configured printer.
                val printer = printerSettingsStore.load()
                pinReveal.value = PinReveal(
                    playerId = outcome.playerId,
                    name = playerDisplayName(player.firstName, player.lastName),
                    pin = outcome.pin,
                    autoPrint = printer.isConfigured && printer.autoPrintPinReset,
                )
                // The following reload clears actionMessage on success, which is already null
                // here, and leaves pinReveal in place.
                reloadKey.intValue++
            }
            PlayerPinResult.Unauthorized -> onUnauthorized()
            else -> actionMessage.value = createPlayerMessage(outcome)
        }
        // Reached after every handled outcome, including Unauthorized, which releases the guard
        // for the next action.
        busy.value = false
    }
}

/**
 * Unpairs the player's phones. Unlike the other actions it does not bump reloadKey, so its success
 * message with danger false stays until some later reload clears it.
 */
internal fun revokeHandies(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    actionMessage: MutableState<String?>,
    actionMessageDanger: MutableState<Boolean>,
    repository: AppRepository,
    accessToken: String,
    onUnauthorized: () -> Unit,
    player: AdminPlayerDto,
) {
    if (busy.value) return
    busy.value = true
    actionMessage.value = null
    actionMessageDanger.value = true
    scope.launch {
        when (val outcome = repository.adminRevokePlayerHandies(accessToken, player.id)) {
            PlayerMutationResult.Saved -> {
                actionMessage.value = "Handy-Kopplungen abgemeldet."
                actionMessageDanger.value = false
            }
            PlayerMutationResult.Unauthorized -> onUnauthorized()
            else -> {
                actionMessage.value = playerMutationMessage(outcome)
                // Set again explicitly because only this function ever turns danger off.
                actionMessageDanger.value = true
            }
        }
        busy.value = false
    }
}

/**
 * Archives the player. On Saved it bumps reloadKey, so the list and both tab counts are refetched
 * instead of being patched locally.
 */
internal fun archive(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    actionMessage: MutableState<String?>,
    actionMessageDanger: MutableState<Boolean>,
    repository: AppRepository,
    accessToken: String,
    onUnauthorized: () -> Unit,
    reloadKey: MutableIntState,
    player: AdminPlayerDto,
) {
    if (busy.value) return
    busy.value = true
    actionMessage.value = null
    actionMessageDanger.value = true
    scope.launch {
        when (val outcome = repository.adminArchivePlayer(accessToken, player.id)) {
            // The reload this starts also clears the action message when it succeeds.
            PlayerMutationResult.Saved -> reloadKey.intValue++
            PlayerMutationResult.Unauthorized -> onUnauthorized()
            else -> actionMessage.value = playerMutationMessage(outcome)
        }
        busy.value = false
    }
}

/**
 * Restores an archived player, with the same busy guard, reload on Saved and message handling as
 * archive.
 */
internal fun restore(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    actionMessage: MutableState<String?>,
    actionMessageDanger: MutableState<Boolean>,
    repository: AppRepository,
    accessToken: String,
    onUnauthorized: () -> Unit,
    reloadKey: MutableIntState,
    player: AdminPlayerDto,
) {
    if (busy.value) return
    busy.value = true
    actionMessage.value = null
    actionMessageDanger.value = true
    scope.launch {
        when (val outcome = repository.adminRestorePlayer(accessToken, player.id)) {
            PlayerMutationResult.Saved -> reloadKey.intValue++
            PlayerMutationResult.Unauthorized -> onUnauthorized()
            else -> actionMessage.value = playerMutationMessage(outcome)
        }
        // Cleared whatever the outcome, so restore and the other actions become available again.
        busy.value = false
    }
}
