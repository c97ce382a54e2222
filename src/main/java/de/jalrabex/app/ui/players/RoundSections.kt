/*
 * Provides the two round-admin screens: a picker listing every round, and a roster view of one
 * round. Both load through AppRepository inside a LaunchedEffect keyed on a reloadKey counter,
 * track a Loading, Error or Loaded state, and pass Unauthorized answers to onUnauthorized instead
 * of showing them. The picker sorts rounds with roundOrder and reports a tap through onPick. The
 * roster view sends every add, remove and activate through its local change(), which allows one
 * request at a time, shows the resulting message and bumps reloadKey so the lists are refetched
 * from the server.
 */
package de.jalrabex.app.ui.players

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import de.jalrabex.app.data.AdminRoundListResult
import de.jalrabex.app.data.AppRepository
import de.jalrabex.app.data.RoundDetailResult
import de.jalrabex.app.data.RoundMutationResult
import de.jalrabex.app.data.model.AdminPlayerDto
import de.jalrabex.app.data.model.AdminRoundDto
import de.jalrabex.app.ui.common.AvatarBadge
import de.jalrabex.app.ui.kiosk.KioskColors
import de.jalrabex.app.ui.kiosk.KioskDimens
import de.jalrabex.app.ui.kiosk.KioskPanel
import de.jalrabex.app.ui.kiosk.KioskPrimaryButton
import de.jalrabex.app.ui.kiosk.KioskStatusPill
import de.jalrabex.app.ui.spieler.playerDisplayName
import kotlinx.coroutines.launch

/** Aktive Runde zuerst, dann Entwuerfe, dann der Rest; darin neueste Saison zuerst, dann nach Name. */
private val roundOrder: Comparator<AdminRoundDto> = NameTieBreakComparator(
    compareBy<AdminRoundDto> { roundAssignmentPriority(it.status) }.then(SeasonYearDescendingComparator()),
)

/** All rounds of the club with their status; tapping one opens its roster. */
@Composable
internal fun RoundPickerSection(
    repository: AppRepository,
    accessToken: String,
    onUnauthorized: () -> Unit,
    onPick: (AdminRoundDto) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Rounds are held already sorted; the list is replaced as a whole on each successful load.
    var rounds by remember { mutableStateOf<List<AdminRoundDto>>(emptyList()) }
    var state by remember { mutableStateOf(RoundSectionState.Loading) }
    // Incrementing this counter is the only way to refetch, for example from the retry button.
    var reloadKey by remember { mutableIntStateOf(0) }

    // The effect restarts only when reloadKey changes. A new accessToken or repository passed in
    // later does not by itself trigger a reload.
    LaunchedEffect(reloadKey) {
        state = RoundSectionState.Loading
        when (val result = repository.adminListRounds(accessToken)) {
            is AdminRoundListResult.Loaded -> {
                // sortedWith returns a sorted copy, so the repository's list is left in its own
                // order.
                rounds = result.rounds.sortedWith(roundOrder)
                state = RoundSectionState.Loaded
            }
            // State stays Loading here; the screen is left to whatever onUnauthorized does.
            AdminRoundListResult.Unauthorized -> onUnauthorized()
            AdminRoundListResult.Unreachable -> state = RoundSectionState.Error
        }
    }

    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(10.dp)) {
        when (state) {
            RoundSectionState.Loading -> RoundSectionText("Runden werden geladen ...")
            // Retrying bumps reloadKey, which sets Loading again before the new request.
            RoundSectionState.Error -> RoundLoadError(
                text = "Runden konnten nicht geladen werden. Bitte prüfe die Verbindung.",
                onRetry = { reloadKey++ },
            )
            // An empty successful answer is shown as text instead of an empty list.
            RoundSectionState.Loaded -> if (rounds.isEmpty()) {
                RoundSectionText("Noch keine Runden angelegt.")
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    contentPadding = PaddingValues(vertical = 8.dp),
                ) {
                    // Keys are round ids, so they must be unique within the answer.
                    items(rounds, key = { it.id }) { round ->
                        RoundCard(round = round, onClick = { onPick(round) })
                    }
                }
            }
        }
    }
}

/**
 * A clickable card for one round, with name, season year and status pill. The whole Surface is the
 * tap target.
 */
@Composable
private fun RoundCard(
    round: AdminRoundDto,
    onClick: () -> Unit,
) {
    Surface(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(KioskDimens.cardRadius),
        color = KioskColors.panelNavy,
        border = BorderStroke(1.dp, KioskColors.panelBorder),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = round.name,
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.titleLarge,
                )
                Text(
                    text = "Saison ${round.seasonYear}",
                    color = KioskColors.muted,
                    style = MaterialTheme.typography.titleMedium,
                )
            }
            // Label and tone are both derived from the same status, so text and colour always
            // agree.
            KioskStatusPill(roundStatusLabel(round.status), roundStatusTone(round.status))
        }
    }
}

/**
 * Players of one round and the players still available, with add, remove and the activation of a
 * draft. After every answer but Unauthorized the round is reloaded, so the lists show the server's
 * state also after a failed change.
 */
@Composable
internal fun RoundRosterSection(
    repository: AppRepository,
    accessToken: String,
    roundId: Long,
    onUnauthorized: () -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Keeps the last successful detail. It is not cleared on reload or on a roundId change, so the
    // previous lists and name stay visible until a new answer arrives.
    var detail by remember { mutableStateOf<RoundDetailResult.Loaded?>(null) }
    var state by remember { mutableStateOf(RoundSectionState.Loading) }
    var reloadKey by remember { mutableIntStateOf(0) }
    // Set while a change request runs. It disables the buttons and makes change() ignore further
    // calls.
    var busy by remember { mutableStateOf(false) }
    // Shown with danger styling; cleared at the start of every change.
    var message by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    // Keyed on both values: picking another round or bumping reloadKey starts a fresh fetch and
    // cancels a running one.
    LaunchedEffect(roundId, reloadKey) {
        state = RoundSectionState.Loading
        when (val result = repository.adminRoundDetail(accessToken, roundId)) {
            is RoundDetailResult.Loaded -> {
                detail = result
                state = RoundSectionState.Loaded
            }
            // State is left at Loading, so the previous lists stay on screen while onUnauthorized
            // acts.
            RoundDetailResult.Unauthorized -> onUnauthorized()
            RoundDetailResult.Unreachable -> state = RoundSectionState.Error
        }
    }

    // One change at a time; a second tap is ignored until the running request answers.
    fun change(request: suspend () -> RoundMutationResult) {
        // Reads the composition state at tap time, so two taps in the same frame can't both pass
        // once the first has set busy.
        if (busy) return
        busy = true
        message = null
        scope.launch {
            // Runs in the composable's coroutine scope; leaving the screen cancels the request.
            val result = request()
            // An expired session gets no message and no reload, since the screen is about to be
            // left.
            if (result == RoundMutationResult.Unauthorized) {
                onUnauthorized()
            } else {
                message = roundMutationMessage(result)
                // Success and failure both refetch, so the lists always come from the server and
                // not from a local guess.
                reloadKey++
            }
            // Cleared after both branches, once the request has answered.
            busy = false
        }
    }

    // Copying the delegated state into a local val allows the smart casts below and keeps one
    // consistent snapshot per composition.
    val loaded = detail
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            PlayerAdminButton(title = "Zurück", onClick = onBack)
            Text(
                text = loaded?.round?.name.orEmpty(),
                modifier = Modifier.weight(1f),
                color = Color.White,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.headlineMedium,
            )
            if (loaded != null) {
                KioskStatusPill(roundStatusLabel(loaded.round.status), roundStatusTone(loaded.round.status))
                // Activation is offered only when canActivateRound accepts the status together
                // with the number of assigned players.
                if (canActivateRound(loaded.round.status, loaded.assigned.size)) {
                    KioskPrimaryButton(
                        text = "Runde aktivieren",
                        onClick = { change { activateRound(repository, accessToken, roundId) } },
                        enabled = !busy,
                    )
                }
            }
        }
        message?.let { PlayerFormMessage(it, danger = true) }

        when {
            // Error is checked before the loaded lists, so a failed reload hides the lists kept
            // from an earlier load.
            state == RoundSectionState.Error -> RoundLoadError(
                text = "Die Runde konnte nicht geladen werden. Bitte prüfe die Verbindung.",
                onRetry = { reloadKey++ },
            )
            // A reload keeps the previous lists on screen; only the first load shows this text.
            loaded == null -> RoundSectionText("Runde wird geladen ...")
            else -> {
                // Finished rounds are history: their players are shown but can't be changed.
                val editable = isAssignableRound(loaded.round.status) && !busy
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    contentPadding = PaddingValues(vertical = 8.dp),
                ) {
                    // The counts in the headings come from the same lists as the rows below.
                    item { RoundSectionText("In der Runde (${loaded.assigned.size})") }
                    // Rows are keyed by player id. The same id in both lists would collide,
                    // because both sections live in one LazyColumn.
                    items(loaded.assigned, key = { it.id }) { player ->
                        RosterRow(player = player, action = "Entfernen", enabled = editable) {
                            // The click lambda captures this player, so a tap removes exactly the
                            // row's player even if the list changes later.
                            change { removeRoundPlayer(repository, accessToken, roundId, player) }
                        }
                    }
                    item { RoundSectionText("Weitere Spieler (${loaded.available.size})") }
                    items(loaded.available, key = { it.id }) { player ->
                        RosterRow(player = player, action = "Hinzufügen", enabled = editable) {
                            // Adding uses the same change() path, so the player moves to the other
                            // list only after the reload.
                            change { addRoundPlayer(repository, accessToken, roundId, player) }
                        }
                    }
                }
            }
        }
    }
}

/**
 * A roster line with avatar, name and one action button whose text and handler come from the
 * caller.
 */
@Composable
private fun RosterRow(
    player: AdminPlayerDto,
    action: String,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    KioskPanel(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A fixed 44.dp badge, smaller than the player grid tiles.
            AvatarBadge(initials = player.avatarInitials, colorHex = player.avatarColor, size = 44.dp)
            Text(
                text = playerDisplayName(player.firstName, player.lastName),
                modifier = Modifier.weight(1f),
                color = Color.White,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.titleMedium,
            )
            // The button is disabled when the round is not assignable or a change is running.
            PlayerAdminButton(title = action, onClick = onClick, enabled = enabled)
        }
    }
}

/**
 * Muted status or heading text used for loading, empty and section labels.
 */
@Composable
private fun RoundSectionText(text: String) {
    Text(text = text, color = KioskColors.muted, style = MaterialTheme.typography.titleMedium)
}

/**
 * Error text with a retry button; the caller decides what retry reloads.
 */
@Composable
private fun RoundLoadError(
    text: String,
    onRetry: () -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
        Text(text = text, color = KioskColors.danger, style = MaterialTheme.typography.titleMedium)
        PlayerAdminButton(title = "Erneut versuchen", onClick = onRetry)
    }
}
