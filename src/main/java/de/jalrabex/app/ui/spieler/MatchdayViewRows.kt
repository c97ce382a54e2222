/*
 * Draws the parts of a player's matchday tipping view: a header with matchday paging, save
 * counters and slip printing, one row per match, section headers, a retry panel and a special-bets
 * panel. These functions keep no data of their own. The caller passes MutableStates such as the
 * draft map keyed by match id, the saving flags and the selected matchday, and these functions
 * read and rewrite them. Edits change only drafts. An explicit save launches repository calls in
 * the given scope and folds each answer back into the drafts, and a SessionExpired answer is
 * passed on through onSessionExpired.
 */
package de.jalrabex.app.ui.spieler

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import de.jalrabex.app.data.AppRepository
import de.jalrabex.app.data.SaveBetResult
import de.jalrabex.app.data.SpecialBetResult
import de.jalrabex.app.data.model.MatchdayMatchDto
import de.jalrabex.app.data.model.PlayerSpecialBetsResponse
import de.jalrabex.app.data.model.RoundMatchdayResponse
import de.jalrabex.app.data.model.RoundSummaryDto
import de.jalrabex.app.data.model.TabletPlayerDto
import de.jalrabex.app.data.model.TeamDto
import de.jalrabex.app.printer.PrinterSettingsStore
import de.jalrabex.app.printer.SlipPrinter
import de.jalrabex.app.ui.kiosk.KioskColors
import de.jalrabex.app.ui.kiosk.KioskDimens
import de.jalrabex.app.ui.kiosk.KioskPanel
import de.jalrabex.app.ui.kiosk.KioskPillTone
import de.jalrabex.app.ui.kiosk.KioskPrimaryButton
import de.jalrabex.app.ui.kiosk.KioskStatusPill
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The header above the match list. Paging only writes selectedMatchday. Printing builds the slip
 * from the current drafts, runs printSpielschein in the given scope and stores its result in
 * printDialog, using printing as the busy flag that disables the button meanwhile.
 */
@Composable
internal fun MatchdayViewHeader(
    round: RoundSummaryDto,
    onShowRanking: () -> Unit,
    onActivity: () -> Unit,
    printing: MutableState<Boolean>,
    savingAll: MutableState<Boolean>,
    savingMatchIds: MutableState<Set<Long>>,
    printerStore: PrinterSettingsStore,
    printDialog: MutableState<SlipPrintDialog?>,
    savedBetCount: Int,
    dirtyCount: Int,
    scope: CoroutineScope,
    data: MutableState<RoundMatchdayResponse?>,
    drafts: MutableState<Map<Long, MatchBetDraft>>,
    tenantName: String,
    player: TabletPlayerDto,
    printer: SlipPrinter,
    selectedMatchday: MutableState<Int?>,
    reloadKey: MutableState<Int>,
    state: MutableState<LoadState>,
) {
    val matchday = data.value
    // A save counts as running while the whole-view flag is set or any single match id is still in
    // the set.
    val saving = savingAll.value || savingMatchIds.value.isNotEmpty()
    // Paging starts from the requested matchday, or from the one the server chose when none was
    // requested yet; the load effect follows selectedMatchday.
    fun page(delta: Int) {
        // When neither value is known yet the base is null, and requestedMatchday decides what
        // that means.
        selectedMatchday.value = requestedMatchday(selectedMatchday.value ?: matchday?.matchday, delta)
        onActivity()
    }

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                Text(
                    text = round.name,
                    color = KioskColors.muted,
                    style = MaterialTheme.typography.titleLarge,
                )
                Text(
                    text = matchday?.let { matchdayTitle(it.matchday, it.stage) } ?: "Spieltag",
                    color = Color.White,
                    style = MaterialTheme.typography.displaySmall,
                    fontWeight = FontWeight.Bold,
                )
            }
            TextButton(
                onClick = onShowRanking,
                colors = ButtonDefaults.textButtonColors(contentColor = KioskColors.gold),
            ) {
                Text("Rangliste →", style = MaterialTheme.typography.titleMedium)
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Both directions share one flag, so paging is disabled during a load and during any
            // save.
            val pagingEnabled = state.value != LoadState.Loading && !saving
            OutlinedAction("← Voriger Spieltag", enabled = pagingEnabled) { page(-1) }
            OutlinedAction("Nächster Spieltag →", enabled = pagingEnabled) { page(1) }
            KioskStatusPill("$savedBetCount gespeichert", KioskPillTone.Success)
            if (dirtyCount > 0) {
                KioskStatusPill("$dirtyCount nicht gespeichert", KioskPillTone.Warning)
            }
            if (savingAll.value) {
                KioskStatusPill("Speichert ...", KioskPillTone.Blue)
            }
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.End,
            ) {
                // Only saved tips go on the slip, so printing waits for running saves to finish.
                KioskPrimaryButton(
                    text = if (printing.value) "Druckt ..." else "Spielschein drucken",
                    enabled = matchday != null && savedBetCount > 0 && !printing.value && !saving,
                    onClick = {
                        val shown = matchday ?: return@KioskPrimaryButton
                        onActivity()
                        printing.value = true
                        scope.launch {
                            // Printing goes back to false only after printSpielschein returns, so
                            // the button stays disabled for the whole print.
                            printDialog.value = printSpielschein(
                                printerStore = printerStore,
                                printer = printer,
                                data = buildSpielscheinData(
                                    tenantName = tenantName,
                                    round = round,
                                    matchday = shown,
                                    drafts = drafts.value,
                                    playerName = playerDisplayName(player.firstName, player.lastName),
                                ),
                            )
                            printing.value = false
                        }
                    },
                )
            }
        }
    }
}

@Composable
private fun OutlinedAction(label: String, enabled: Boolean = true, onClick: () -> Unit) {
    OutlinedButton(
        onClick = onClick,
        enabled = enabled,
        border = BorderStroke(1.dp, KioskColors.panelBorder),
        colors = ButtonDefaults.outlinedButtonColors(
            contentColor = Color.White,
            disabledContentColor = KioskColors.muted.copy(alpha = 0.6f),
        ),
    ) {
        Text(label)
    }
}

/**
 * One match row. Finished matches get the read-only FinishedMatchRow and no callbacks. Open
 * matches edit their entry in drafts through update. save pushes one draft, or several while the
 * joker choice is being changed, to the repository.
 */
@Composable
internal fun MatchdayViewItem(
    entry: MatchdayMatchDto,
    matchday: RoundMatchdayResponse,
    jokerDirty: Boolean,
    savedJokerMatchId: Long?,
    round: RoundSummaryDto,
    effectiveJokerMatchId: Long?,
    drafts: MutableState<Map<Long, MatchBetDraft>>,
    pendingJokerMatchId: MutableState<Long?>,
    jokerSelectionTouched: MutableState<Boolean>,
    savingAll: MutableState<Boolean>,
    savingMatchIds: MutableState<Set<Long>>,
    dirtyMatchIds: Set<Long>,
    valueDirtyDrafts: List<MatchBetDraft>,
    scope: CoroutineScope,
    repository: AppRepository,
    sessionToken: String,
    player: TabletPlayerDto,
    onSessionExpired: () -> Unit,
    onActivity: () -> Unit,
) {
    val id = entry.match.id
    // Until the match is edited its draft is not in the map, so a fresh one is built from the
    // entry on each composition.
    val draft = drafts.value[id] ?: MatchBetDraft(entry)
    if (isFinishedMatch(entry.match)) {
        FinishedMatchRow(entry = entry, draft = draft)
        return
    }

    fun update(change: (MatchBetDraft) -> MatchBetDraft) {
        // Starts from the map's current entry so consecutive edits build on each other, and writes
        // a new map so the state sees a replaced value.
        drafts.value = drafts.value + (id to change(drafts.value[id] ?: draft))
    }

    // While the joker choice is changed, every changed match is saved together, the match giving
    // up the joker first, so the round never holds two jokers on the server.
    fun save() {
        val targets = if (jokerDirty) dirtyMatchIds + id else setOf(id)
        // Keeps matchday order, then moves the match holding the saved joker to the front;
        // sortedByDescending is stable and true sorts first. Example: matches 1, 2 and 3, with the
        // saved joker on 3 and targets {1, 3}, give [3, 1].
        val order = matchday.matches.map { it.match.id }.filter { it in targets }.sortedByDescending { it == savedJokerMatchId }
        // Captured at tap time, so toggling the joker while the save runs does not change which
        // match is sent with it.
        val jokerMatchId = effectiveJokerMatchId
        val together = jokerDirty
        // A joint save flags the whole view; a single save flags only this id, so other rows keep
        // their own save buttons.
        if (together) savingAll.value = true else savingMatchIds.value += id
        scope.launch {
            for (matchId in order) {
                // A target id without a draft entry is skipped.
                val target = drafts.value[matchId] ?: continue
                // Every match in the run is sent with joker false except the chosen one, so when
                // the joker moves, the first request clears it on the old match before the new
                // match claims it.
                val result = repository.saveBet(
                    sessionToken = sessionToken,
                    playerId = player.id,
                    roundId = round.id,
                    betId = target.betId,
                    matchId = matchId,
                    homeTip = target.home,
                    awayTip = target.away,
                    joker = round.jokerEnabled && jokerMatchId == matchId,
                    advanceTeamId = target.advanceTeamId,
                )
                // The answer is merged into the latest draft, not the one read before the call. On
                // Saved the server's home, away, joker and advance values replace the draft's, so
                // anything typed during the save gives way to them.
                drafts.value = drafts.value + (matchId to savedDraft(drafts.value[matchId] ?: target, result))
                // The remaining matches stay unsent, but the saving flag after the loop is still
                // cleared.
                if (result == SaveBetResult.SessionExpired) {
                    onSessionExpired()
                    break
                }
            }
            if (together) savingAll.value = false else savingMatchIds.value -= id
        }
    }

    // The match holding the saved joker shows "wird ersetzt" while the joker is chosen elsewhere.
    val jokerWillBeReplaced = jokerDirty && savedJokerMatchId == id && effectiveJokerMatchId != null
    // Value edits clear the status line and set touched. Joker taps only change
    // pendingJokerMatchId and jokerSelectionTouched, so nothing reaches the server until
    // onSaveChanges. During a joker change the new match shows as pending. The old match shows as
    // pending only when the joker is removed altogether, and otherwise shows as replaced.
    MatchTippCard(
        entry = entry,
        stage = matchday.stage,
        draft = draft,
        jokerEnabled = round.jokerEnabled,
        // The advance pick only stands on a drawn tip, so moving off the draw clears it.
        onHomeChange = { home ->
            update { it.copy(home = home, advanceTeamId = if (home == it.away) it.advanceTeamId else null, touched = true, status = null) }
        },
        onAwayChange = { away ->
            update { it.copy(away = away, advanceTeamId = if (it.home == away) it.advanceTeamId else null, touched = true, status = null) }
        },
        onToggleJoker = {
            pendingJokerMatchId.value = toggleJokerSelection(effectiveJokerMatchId, id)
            jokerSelectionTouched.value = true
        },
        onAdvanceChange = { teamId ->
            update { it.copy(advanceTeamId = toggleAdvance(it.advanceTeamId, teamId), touched = true, status = null) }
        },
        onClearAdvance = { update { it.copy(advanceTeamId = null, touched = true, status = null) } },
        onCancelChanges = { update { it.reset(round.jokerEnabled) } },
        valueDirty = draft in valueDirtyDrafts,
        jokerSelected = effectiveJokerMatchId == id,
        jokerPending = jokerDirty && (effectiveJokerMatchId == id || savedJokerMatchId == id) && !jokerWillBeReplaced,
        jokerWillBeReplaced = jokerWillBeReplaced,
        onCancelJokerChange = {
            pendingJokerMatchId.value = savedJokerMatchId
            jokerSelectionTouched.value = false
        },
        savingChanges = savingAll.value || id in savingMatchIds.value,
        onSaveChanges = { save() },
        onActivity = onActivity,
    )
}

/** Takes a save result into the draft: a stored bet becomes the new saved state. */
private fun savedDraft(draft: MatchBetDraft, result: SaveBetResult): MatchBetDraft =
    when (result) {
        is SaveBetResult.Saved -> draft.copy(
            betId = result.bet.id,
            home = result.bet.homeTip,
            away = result.bet.awayTip,
            joker = result.bet.joker,
            advanceTeamId = result.bet.advanceTeamId,
            saved = result.bet,
            locked = result.locked,
            touched = false,
            status = saveBetMessage(result),
        )
        else -> draft.copy(status = saveBetMessage(result))
    }

/**
 * The subtitle is derived from the section's item count alone.
 */
@Composable
internal fun MatchdayViewSectionHeader(section: MatchdaySection) {
    Row(
        modifier = Modifier.padding(top = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = section.title,
            color = Color.White,
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold,
        )
        Text(
            text = sectionSubtitle(section.items.size),
            color = KioskColors.muted,
            style = MaterialTheme.typography.titleMedium,
        )
    }
}

@Composable
internal fun MatchdayViewRetry(onActivity: () -> Unit, reloadKey: MutableState<Int>) {
    // Retry only increments reloadKey and reports activity; the change of the counter, not its
    // value, is what readers of it react to.
    CenteredRetry(
        message = "Spieltag konnte nicht geladen werden.",
        onRetry = {
            reloadKey.value += 1
            onActivity()
        },
    )
}

/**
 * A panel for the round's special bets, drawn only once both the response and the draft are
 * present, and empty otherwise. Picks change only specialDraft, and the save button sends the
 * changed kinds through the repository.
 */
@Composable
internal fun MatchdayViewSpecialBets(
    onActivity: () -> Unit,
    specialDraft: MutableState<SpecialBetDraft?>,
    specialSaving: MutableState<SpecialBetSaving?>,
    specialBets: MutableState<PlayerSpecialBetsResponse?>,
    scope: CoroutineScope,
    repository: AppRepository,
    sessionToken: String,
    round: RoundSummaryDto,
    onSessionExpired: () -> Unit,
) {
    val response = specialBets.value ?: return
    val draft = specialDraft.value ?: return
    // A null saving state is read as None, so the panel starts out editable.
    val busy = (specialSaving.value ?: SpecialBetSaving.None) != SpecialBetSaving.None
    // Kind names from the response are upper-cased with a fixed German locale before the
    // membership checks below.
    val kinds = response.enabledKinds.map { it.uppercase(Locale.GERMAN) }
    // Sorted once per teams list rather than on every recomposition.
    val teams = remember(response.teams) { specialBetTeamsSorted(response.teams) }
    // One key serves both pickers, so opening one closes the other.
    var openKind by remember { mutableStateOf<String?>(null) }
    // The champion is saved only when its kind is enabled, the choice has changed and a team is
    // set; a changed but empty choice is never sent.
    val championToSave = SPECIAL_BET_CHAMPION in kinds && draft.championDirty() && draft.championTeamId != null
    // The finalists likewise need a change and a set that completeFinalists accepts.
    val finalistsToSave = SPECIAL_BET_FINALISTS in kinds && draft.finalistsDirty() && draft.completeFinalists()
    val editable = !draft.locked && !busy

    // Saves the changed kinds one after another and stops at the first failure; the status line
    // shows the last answer.
    fun save() {
        // listOfNotNull drops the kinds that need no save, leaving the champion before the
        // finalists.
        val saves = listOfNotNull(
            draft.championTeamId?.takeIf { championToSave }?.let { SPECIAL_BET_CHAMPION to championPayload(it) },
            (SPECIAL_BET_FINALISTS to finalistsPayload(draft.finalistTeamIds)).takeIf { finalistsToSave },
        )
        // The else branch stands for finalists alone; save is reached only from the button, which
        // needs at least one of the two flags.
        specialSaving.value = when {
            championToSave && finalistsToSave -> SpecialBetSaving.All
            championToSave -> SpecialBetSaving.Champion
            else -> SpecialBetSaving.Finalists
        }
        // Closes any open picker, so none reopens once the save ends.
        openKind = null
        scope.launch {
            for ((kind, payload) in saves) {
                val result = repository.saveSpecialBet(sessionToken, round.id, kind, payload)
                // Each answer is merged into the latest draft, and the loop stops if the draft was
                // cleared meanwhile.
                val current = specialDraft.value ?: break
                // Only the saved value of the kind just stored is updated, from the returned bet;
                // a failed answer keeps both saved values and only sets the status.
                specialDraft.value = when (result) {
                    is SpecialBetResult.Saved -> if (kind == SPECIAL_BET_CHAMPION) {
                        current.copy(savedChampionTeamId = championTeamIdFromBet(result.bet), status = specialBetMessage(result))
                    } else {
                        current.copy(savedFinalistTeamIds = finalistTeamIdsFromBet(result.bet), status = specialBetMessage(result))
                    }
                    else -> current.copy(status = specialBetMessage(result))
                }
                // Any answer other than Saved, an expired session included, ends the loop, so the
                // finalists are not sent after a failed champion save.
                if (result == SpecialBetResult.SessionExpired) onSessionExpired()
                if (result !is SpecialBetResult.Saved) break
            }
            // Cleared after the loop, whether it finished or stopped early.
            specialSaving.value = SpecialBetSaving.None
        }
    }

    KioskPanel(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(22.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = "Spezialtipps",
                    color = Color.White,
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold,
                )
                if (draft.locked) {
                    KioskStatusPill("gesperrt", KioskPillTone.Neutral)
                } else {
                    // Enabled only while unlocked, idle and with at least one kind to save.
                    KioskPrimaryButton(
                        text = if (busy) "Speichert ..." else "Spezialtipps speichern",
                        enabled = editable && (championToSave || finalistsToSave),
                        onClick = {
                            save()
                            onActivity()
                        },
                    )
                }
            }
            if (SPECIAL_BET_CHAMPION in kinds) {
                // onPick copies the draft read at this composition, not specialDraft.value; a pick
                // replaces the champion and closes the list.
                SpecialBetPicker(
                    label = specialBetKindLabel(SPECIAL_BET_CHAMPION),
                    value = specialBetTeamLabel(response.teams, draft.championTeamId),
                    teams = teams,
                    selectedIds = listOfNotNull(draft.championTeamId),
                    expanded = openKind == SPECIAL_BET_CHAMPION,
                    enabled = editable,
                    onToggleExpanded = {
                        openKind = if (openKind == SPECIAL_BET_CHAMPION) null else SPECIAL_BET_CHAMPION
                        onActivity()
                    },
                    onPick = { teamId ->
                        specialDraft.value = draft.copy(championTeamId = teamId, status = null)
                        openKind = null
                        onActivity()
                    },
                )
            }
            if (SPECIAL_BET_FINALISTS in kinds) {
                // With finalists [A, B], picking C gives [A, B, C].takeLast(2) = [B, C], and
                // picking B again gives [A]. The value line joins the chosen labels and uses the
                // label for no team when the list is empty.
                SpecialBetPicker(
                    label = specialBetKindLabel(SPECIAL_BET_FINALISTS),
                    value = draft.finalistTeamIds.joinToString(" · ") { specialBetTeamLabel(response.teams, it) }
                        .ifEmpty { specialBetTeamLabel(response.teams, null) },
                    teams = teams,
                    selectedIds = draft.finalistTeamIds,
                    expanded = openKind == SPECIAL_BET_FINALISTS,
                    enabled = editable,
                    onToggleExpanded = {
                        openKind = if (openKind == SPECIAL_BET_FINALISTS) null else SPECIAL_BET_FINALISTS
                        onActivity()
                    },
                    // A chosen team is dropped again on a second tap; a third pick replaces the
                    // first of the two.
                    onPick = { teamId ->
                        val ids = draft.finalistTeamIds
                        specialDraft.value = draft.copy(
                            finalistTeamIds = if (teamId in ids) ids - teamId else (ids + teamId).takeLast(2),
                            status = null,
                        )
                        onActivity()
                    },
                )
            }
            // Shown as a warning only; the save button's enable condition does not consult it.
            specialBetConsistencyMessage(draft.championTeamId, draft.finalistTeamIds)?.let { message ->
                Text(
                    text = message,
                    color = KioskColors.danger,
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.Bold,
                )
            }
            // The colour of the status line is chosen from its text by statusLineColor.
            draft.status?.let { status ->
                Text(
                    text = status,
                    color = statusLineColor(status),
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}

/**
 * Shows a label and current value with an Auswählen/Fertig toggle and, when open, one tappable
 * surface per team. Selection is shown by id membership in selectedIds, so one picker serves both
 * a single champion and a list of finalists.
 */
@Composable
private fun SpecialBetPicker(
    label: String,
    value: String,
    teams: List<TeamDto>,
    selectedIds: List<Long>,
    expanded: Boolean,
    enabled: Boolean,
    onToggleExpanded: () -> Unit,
    onPick: (Long) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                Text(
                    text = label,
                    color = KioskColors.muted,
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    text = value,
                    color = Color.White,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                )
            }
            OutlinedAction(if (expanded) "Fertig" else "Auswählen", enabled = enabled, onClick = onToggleExpanded)
        }
        // The list is hidden whenever the picker is disabled, even if it is still marked open, so
        // a locked or busy panel shows no choices.
        if (expanded && enabled) {
            teams.forEach { team ->
                val selected = team.id in selectedIds
                Surface(
                    onClick = { onPick(team.id) },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(KioskDimens.smallRadius),
                    color = if (selected) KioskColors.goldSoft else KioskColors.navy,
                    border = BorderStroke(1.dp, if (selected) KioskColors.gold else KioskColors.panelBorder),
                ) {
                    TeamSelectItemContent(
                        selected = selected,
                        team = team,
                        secondaryLabel = specialBetTeamSecondaryLabel(team),
                    )
                }
            }
        }
    }
}
