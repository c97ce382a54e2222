/*
 * Runs a signed-in player's session: PlayerSessionScreen fetches the player's rounds with
 * repository.me and moves a SessionView value through loading, error, no-round, round-choice,
 * matchday and ranking states. MatchdayView owns all matchday state as MutableState holders, runs
 * three effects (load the chosen matchday after re-sending queued bets, load the round's special
 * bets, poll scores) and hands the holders to MatchdayViewGridContent. RankingView does the same
 * for the round table and RankingScreenContent. User actions report onActivity, and a
 * SessionExpired result from any load ends the session through onSessionEnded.
 */
package de.jalrabex.app.ui.spieler

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import de.jalrabex.app.data.AppRepository
import de.jalrabex.app.data.MatchdayResult
import de.jalrabex.app.data.MeResult
import de.jalrabex.app.data.SpecialBetsResult
import de.jalrabex.app.data.TableResult
import de.jalrabex.app.data.model.PlayerSpecialBetsResponse
import de.jalrabex.app.data.model.RoundMatchdayResponse
import de.jalrabex.app.data.model.RoundSummaryDto
import de.jalrabex.app.data.model.RoundTableResponse
import de.jalrabex.app.data.model.TabletPlayerDto
import de.jalrabex.app.printer.PrinterModule
import de.jalrabex.app.printer.PrinterSettingsStore
import de.jalrabex.app.ui.kiosk.KioskColors
import de.jalrabex.app.ui.kiosk.KioskDimens
import de.jalrabex.app.ui.kiosk.KioskPillTone
import de.jalrabex.app.ui.kiosk.KioskScaffold
import de.jalrabex.app.ui.kiosk.KioskStatusPill
import de.jalrabex.app.ui.kiosk.KioskTopBar
import java.time.Duration
import java.time.Instant
import kotlinx.coroutines.delay

/** Abstand der Stand-Abrufe, solange ein Spiel laeuft oder gleich anpfeift. */
private const val SCORE_POLL_INTERVAL_MS = 30_000L

/** Die Sitzung eines angemeldeten Spielers: Rundenwahl, Tippen und Rangliste. */
@Composable
fun PlayerSessionScreen(
    repository: AppRepository,
    player: TabletPlayerDto,
    sessionToken: String,
    onSessionEnded: () -> Unit,
    onActivity: () -> Unit,
    showTopBar: Boolean = true,
    modifier: Modifier = Modifier,
) {
    // These three are keyed to sessionToken, so a new token starts again from LoadingMe with no
    // rounds; reloadKey is not keyed and only has to change to re-run the effect below.
    var view by remember(sessionToken) { mutableStateOf<SessionView>(SessionView.LoadingMe) }
    var rounds by remember(sessionToken) { mutableStateOf<List<RoundSummaryDto>>(emptyList()) }
    var tenantName by remember(sessionToken) { mutableStateOf("") }
    var reloadKey by remember { mutableStateOf(0) }

    // Runs for each session and again on retry; an expired session ends the session at once.
    LaunchedEffect(sessionToken, reloadKey) {
        view = SessionView.LoadingMe
        when (val result = repository.me(sessionToken)) {
            is MeResult.Loaded -> {
                rounds = result.rounds
                tenantName = result.tenantName
                // An empty list shows NoRounds; otherwise autoSelectRound may name a round to open
                // directly, and when it gives null the player picks from the list.
                view = when {
                    result.rounds.isEmpty() -> SessionView.NoRounds
                    else -> autoSelectRound(result.rounds)?.let { SessionView.Matchday(it) }
                        ?: SessionView.RoundChoice(result.rounds)
                }
            }
            // view stays LoadingMe here; leaving the screen is up to onSessionEnded.
            MeResult.SessionExpired -> onSessionEnded()
            MeResult.Unreachable -> view = SessionView.MeError
        }
    }

    // view is a delegated local, which Kotlin cannot smart-cast, so it is copied into a plain val
    // for the is-checks and current.round reads below.
    val current = view
    KioskScaffold(
        modifier = modifier,
        topBar = if (showTopBar) {
            {
                KioskTopBar(
                    title = playerDisplayName(player.firstName, player.lastName),
                    rightContent = {
                        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            // Switching rounds is only offered inside a round when there is another to pick.
                            if (rounds.size > 1 && (current is SessionView.Matchday || current is SessionView.Ranking)) {
                                SessionMenuButton("Runden") {
                                    view = SessionView.RoundChoice(rounds)
                                    onActivity()
                                }
                            }
                            // The server logout is left to onSessionEnded, as for the shell's own logout.
                            SessionMenuButton("Abmelden", onSessionEnded)
                        }
                    },
                )
            }
        } else {
            // Without the top bar this screen offers neither round switching nor logout.
            null
        },
    ) {
        when (current) {
            SessionView.LoadingMe -> SessionMessage("Lade deine Runden ...")
            // Bumping reloadKey re-runs the me effect, which first resets the view to LoadingMe.
            SessionView.MeError -> CenteredRetry(
                message = "Deine Runden konnten nicht geladen werden.",
                onRetry = {
                    reloadKey++
                    onActivity()
                },
            )
            SessionView.NoRounds -> SessionMessage("Du spielst gerade in keiner aktiven Runde. Frag an der Theke.")
            is SessionView.RoundChoice -> RoundChoiceList(
                rounds = current.rounds,
                onSelect = {
                    view = SessionView.Matchday(it)
                    onActivity()
                },
            )
            is SessionView.Matchday -> MatchdayView(
                repository = repository,
                player = player,
                sessionToken = sessionToken,
                round = current.round,
                tenantName = tenantName,
                onShowRanking = {
                    view = SessionView.Ranking(current.round)
                    onActivity()
                },
                onSessionExpired = onSessionEnded,
                onActivity = onActivity,
            )
            is SessionView.Ranking -> RankingView(
                repository = repository,
                sessionToken = sessionToken,
                round = current.round,
                playerId = player.id,
                onBack = {
                    view = SessionView.Matchday(current.round)
                    onActivity()
                },
                onSessionExpired = onSessionEnded,
                onActivity = onActivity,
            )
        }
    }
}

@Composable
private fun SessionMenuButton(label: String, onClick: () -> Unit) {
    TextButton(
        onClick = onClick,
        colors = ButtonDefaults.textButtonColors(contentColor = KioskColors.muted),
    ) {
        Text(text = label)
    }
}

@Composable
private fun SessionMessage(text: String) {
    Text(
        text = text,
        modifier = Modifier.padding(KioskDimens.screenPadding),
        color = KioskColors.muted,
        style = MaterialTheme.typography.titleMedium,
    )
}

/**
 * Lists the rounds under a heading, one clickable card each; items are keyed by round id, and
 * LazyColumn rejects duplicate keys, so ids must be unique.
 */
@Composable
private fun RoundChoiceList(
    rounds: List<RoundSummaryDto>,
    onSelect: (RoundSummaryDto) -> Unit,
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(KioskDimens.screenPadding),
        verticalArrangement = Arrangement.spacedBy(18.dp),
    ) {
        item {
            Text(
                text = "Wähle deine Runde",
                color = Color.White,
                style = MaterialTheme.typography.headlineMedium,
                fontWeight = FontWeight.Bold,
            )
        }
        items(rounds, key = { it.id }) { round ->
            Surface(
                onClick = { onSelect(round) },
                modifier = Modifier.fillMaxWidth(),
                shape = MaterialTheme.shapes.large,
                color = KioskColors.panelNavy,
                contentColor = Color.White,
                border = BorderStroke(1.dp, KioskColors.panelBorder),
            ) {
                Row(
                    modifier = Modifier.padding(horizontal = 24.dp, vertical = 20.dp),
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                    ) {
                        Text(
                            text = round.name,
                            style = MaterialTheme.typography.titleLarge,
                            fontWeight = FontWeight.Bold,
                        )
                        Text(
                            text = roundSubtitle(round),
                            color = KioskColors.muted,
                            style = MaterialTheme.typography.bodyLarge,
                        )
                    }
                    // Only status ACTIVE, in any letter case, gets the success tone; every other
                    // status is neutral.
                    KioskStatusPill(
                        label = roundStatusLabel(round),
                        tone = if (round.status.equals("ACTIVE", ignoreCase = true)) KioskPillTone.Success else KioskPillTone.Neutral,
                    )
                }
            }
        }
    }
}

/** Holds the state of one round's matchday view and hands it to [MatchdayViewGridContent]. */
@Composable
private fun MatchdayView(
    repository: AppRepository,
    player: TabletPlayerDto,
    sessionToken: String,
    round: RoundSummaryDto,
    tenantName: String,
    onShowRanking: () -> Unit,
    onSessionExpired: () -> Unit,
    onActivity: () -> Unit,
) {
    // Everything below is remembered without keys, so it lives as long as this view stays
    // composed; going back through the round list leaves and re-enters it with fresh state.
    val context = LocalContext.current
    val printerStore = remember { PrinterSettingsStore(context) }
    val printer = remember { PrinterModule.printer(context) }
    val scope = rememberCoroutineScope()
    // The holders themselves, not their values, are handed to MatchdayViewGridContent, so it can
    // write them as well as read them.
    val data = remember { mutableStateOf<RoundMatchdayResponse?>(null) }
    val state = remember { mutableStateOf(LoadState.Loading) }
    val reloadKey = remember { mutableStateOf(0) }
    // null is passed unchanged to repository.matchday as the matchday to load.
    val selectedMatchday = remember { mutableStateOf<Int?>(null) }
    val drafts = remember { mutableStateOf<Map<Long, MatchBetDraft>>(emptyMap()) }
    val printing = remember { mutableStateOf(false) }
    val savingAll = remember { mutableStateOf(false) }
    val savingMatchIds = remember { mutableStateOf<Set<Long>>(emptySet()) }
    val printDialog = remember { mutableStateOf<SlipPrintDialog?>(null) }
    val pendingJokerMatchId = remember { mutableStateOf<Long?>(null) }
    val jokerSelectionTouched = remember { mutableStateOf(false) }
    val specialBetsState = remember { mutableStateOf(LoadState.Loading) }
    val specialBets = remember { mutableStateOf<PlayerSpecialBetsResponse?>(null) }
    val specialDraft = remember { mutableStateOf<SpecialBetDraft?>(null) }
    val specialSaving = remember { mutableStateOf<SpecialBetSaving?>(SpecialBetSaving.None) }

    // The saved joker is read from the drafts, so it follows each save; the pending choice only
    // counts once the player has touched it.
    val savedJokerMatchId = drafts.value.values.firstOrNull { it.saved?.joker == true }?.matchId
    // Example: the saved joker is on match 7, and pendingJokerMatchId becomes 9 with
    // jokerSelectionTouched set; effective is then 9, jokerDirty is true and dirtyMatchIds holds 7
    // and 9 besides any value-dirty matches. Setting it back to 7 clears both. With jokerEnabled
    // false the joker never counts as dirty.
    val effectiveJokerMatchId = if (jokerSelectionTouched.value) pendingJokerMatchId.value else savedJokerMatchId
    val jokerDirty = round.jokerEnabled && effectiveJokerMatchId != savedJokerMatchId
    val valueDirtyDrafts = drafts.value.values.filter { it.valueDirty() }
    // A moved joker makes both the match giving it up and the one taking it dirty.
    val dirtyMatchIds = valueDirtyDrafts.map { it.matchId }.toSet() +
        if (jokerDirty) listOfNotNull(savedJokerMatchId, effectiveJokerMatchId) else emptyList()
    // Counts matches that have a saved bet, whatever unsaved changes they carry.
    val savedBetCount = drafts.value.values.count { it.saved != null }

    // Queued bets are re-sent first; whatever is still queued afterwards is laid over the fresh
    // drafts as unsaved changes.
    LaunchedEffect(round.id, selectedMatchday.value, reloadKey.value) {
        // Re-runs when the round, the chosen matchday or reloadKey changes.
        state.value = LoadState.Loading
        // The flush comes first so the fetch follows every send that went through, and pendingBets
        // afterwards returns only what is still queued.
        repository.flushOutbox(sessionToken, player.id, round.id)
        when (val result = repository.matchday(sessionToken, round.id, selectedMatchday.value)) {
            is MatchdayResult.Loaded -> {
                val matches = result.matchday.matches
                val laidOver = applyPendingDrafts(
                    drafts = matches.associate { it.match.id to MatchBetDraft(it) },
                    pending = repository.pendingBets(player.id, round.id),
                    jokerEnabled = round.jokerEnabled,
                )
                drafts.value = laidOver
                // A queued joker stays the player's unsaved joker choice.
                val queuedJoker = laidOver.values.firstOrNull { it.touched && it.joker }?.matchId
                // Without a queued joker, initialJokerMatchId supplies the pending choice and
                // touched stays false, so the effective joker is the saved one until the player
                // changes it.
                pendingJokerMatchId.value = queuedJoker ?: initialJokerMatchId(matches)
                jokerSelectionTouched.value = queuedJoker != null
                data.value = result.matchday
                state.value = LoadState.Loaded
            }
            // state stays Loading; the session-end callback takes over.
            MatchdayResult.SessionExpired -> onSessionExpired()
            MatchdayResult.Unreachable -> state.value = LoadState.Error
        }
    }

    // Special bets load once per round; unlike the matchday they are not reloaded by reloadKey or
    // a matchday switch.
    LaunchedEffect(round.id) {
        specialBetsState.value = LoadState.Loading
        when (val result = repository.specialBets(sessionToken, round.id)) {
            is SpecialBetsResult.Loaded -> {
                val response = result.specialBets
                // Bets are matched by kind without regard to case and the first of each kind is
                // used; when none exists, null goes to the helper.
                val champion = championTeamIdFromBet(response.bets.firstOrNull { it.kind.equals(SPECIAL_BET_CHAMPION, ignoreCase = true) })
                val finalists = finalistTeamIdsFromBet(response.bets.firstOrNull { it.kind.equals(SPECIAL_BET_FINALISTS, ignoreCase = true) })
                specialBets.value = response
                // Champion and finalists each go into the draft twice, together with the
                // response's lock flag.
                specialDraft.value = SpecialBetDraft(champion, champion, finalists, finalists, response.locked)
                specialBetsState.value = LoadState.Loaded
            }
            SpecialBetsResult.SessionExpired -> onSessionExpired()
            SpecialBetsResult.Unreachable -> specialBetsState.value = LoadState.Error
        }
    }

    // Score polling: every interval while a match is live or about to start, otherwise asleep
    // until the next kickoff comes near. Only results, status and locks are taken over; the
    // player's drafts stay as they are.
    LaunchedEffect(round.id, data.value?.matchday) {
        while (true) {
            // Without loaded data there is nothing to poll; the loop ends and starts again when
            // the key changes.
            val shown = data.value ?: break
            val now = Instant.now()
            val matches = shown.matches.map { it.match }
            // Example: with any match active the loop waits 30 s; with none it sleeps until
            // nextScoreWakeAt, and when that gives null polling stops.
            val wakeAt = if (matches.any { isScorePollingActive(it, now) }) {
                now.plusMillis(SCORE_POLL_INTERVAL_MS)
            } else {
                nextScoreWakeAt(matches, now) ?: break
            }
            // delay returns at once for zero or negative times, so a wake time already past polls
            // right away.
            delay(Duration.between(now, wakeAt).toMillis())
            // Fetches the matchday number actually shown, not selectedMatchday, which may be null.
            when (val result = repository.matchday(sessionToken, round.id, shown.matchday)) {
                is MatchdayResult.Loaded -> {
                    val locks = result.matchday.matches.associate { it.match.id to it.locked }
                    // Only each draft's lock flag is replaced; a match missing from the new result
                    // keeps its old flag, and entered values stay as they are.
                    drafts.value = drafts.value.mapValues { (id, draft) -> draft.copy(locked = locks[id] ?: draft.locked) }
                    data.value = result.matchday
                }
                MatchdayResult.SessionExpired -> {
                    onSessionExpired()
                    break
                }
                // An unreachable server is ignored and the next pass tries again.
                MatchdayResult.Unreachable -> Unit
            }
        }
    }

    BoxWithConstraints(Modifier.fillMaxSize()) {
        MatchdayViewGridContent(
            round = round,
            data = data,
            onShowRanking = onShowRanking,
            printing = printing,
            savingAll = savingAll,
            savingMatchIds = savingMatchIds,
            onActivity = onActivity,
            printerStore = printerStore,
            printDialog = printDialog,
            savedBetCount = savedBetCount,
            dirtyCount = dirtyMatchIds.size,
            scope = scope,
            drafts = drafts,
            tenantName = tenantName,
            player = player,
            printer = printer,
            selectedMatchday = selectedMatchday,
            reloadKey = reloadKey,
            state = state,
            specialBetsState = specialBetsState,
            specialBets = specialBets,
            specialDraft = specialDraft,
            specialSaving = specialSaving,
            repository = repository,
            sessionToken = sessionToken,
            onSessionExpired = onSessionExpired,
            jokerDirty = jokerDirty,
            pendingJokerMatchId = pendingJokerMatchId,
            savedJokerMatchId = savedJokerMatchId,
            effectiveJokerMatchId = effectiveJokerMatchId,
            jokerSelectionTouched = jokerSelectionTouched,
            dirtyMatchIds = dirtyMatchIds,
            valueDirtyDrafts = valueDirtyDrafts,
        )
    }

    // The print dialog sits over the grid while printDialog holds a value; dismissing clears it
    // and counts as activity.
    printDialog.value?.let { dialog ->
        SlipPrintDialog(
            dialog = dialog,
            onDismiss = {
                printDialog.value = null
                onActivity()
            },
        )
    }
}

/** Holds the state of one round's ranking and hands it to [RankingScreenContent]. */
@Composable
private fun RankingView(
    repository: AppRepository,
    sessionToken: String,
    round: RoundSummaryDto,
    playerId: Long,
    onBack: () -> Unit,
    onSessionExpired: () -> Unit,
    onActivity: () -> Unit,
) {
    // These holders are remembered without keys, so the tab starts at Gesamt each time the ranking
    // view is opened from the matchday.
    val selectedTab = remember { mutableStateOf(RankingTab.Gesamt) }
    val reloadKey = remember { mutableStateOf(0) }
    val loadState = remember { mutableStateOf(LoadState.Loading) }
    val table = remember { mutableStateOf<RoundTableResponse?>(null) }

    // Fetches the round table once per round and again on each reloadKey change; switching tabs
    // reuses the loaded table.
    LaunchedEffect(round.id, reloadKey.value) {
        loadState.value = LoadState.Loading
        when (val result = repository.roundTable(sessionToken, round.id)) {
            is TableResult.Loaded -> {
                table.value = result.table
                loadState.value = LoadState.Loaded
            }
            TableResult.SessionExpired -> onSessionExpired()
            TableResult.Unreachable -> loadState.value = LoadState.Error
        }
    }
    // Tab switches and retries count as activity, since RankingScreenContent reports none itself.
    LaunchedEffect(selectedTab.value, reloadKey.value) { onActivity() }

    BoxWithConstraints(Modifier.fillMaxSize()) {
        RankingScreenContent(
            selectedTab = selectedTab,
            reloadKey = reloadKey,
            onBack = onBack,
            round = round,
            loadState = loadState,
            table = table,
            playerId = playerId,
        )
    }
}

/**
 * These three status texts carry no padding or layout of their own; the caller places them.
 */
@Composable
internal fun MatchdayViewSpecialBetsError() {
    Text(
        text = "Spezialtipps konnten nicht geladen werden.",
        color = KioskColors.danger,
        style = MaterialTheme.typography.titleMedium,
    )
}

@Composable
internal fun MatchdayViewLoading() {
    Text(
        text = "Lade Spieltag ...",
        color = KioskColors.muted,
        style = MaterialTheme.typography.titleMedium,
    )
}

@Composable
internal fun MatchdayViewEmpty() {
    Text(
        text = "An diesem Spieltag gibt es keine Spiele.",
        color = KioskColors.muted,
        style = MaterialTheme.typography.titleMedium,
    )
}
