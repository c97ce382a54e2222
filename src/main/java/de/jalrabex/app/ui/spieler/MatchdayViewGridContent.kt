/*
 * Builds the matchday screen for one round as a vertical lazy grid whose column count follows the
 * available width. The rows are added in a fixed order: a full-width header, then the special-bets
 * panel or its error row, then rows chosen by the match load state. While loading, on error or
 * with no matches, that last part is a single full-width row. Once matches are loaded, they appear
 * grouped into sections. Nearly every state and callback parameter is passed straight to the child
 * composables, and this function reads only the states it needs to decide which rows exist.
 */
package de.jalrabex.app.ui.spieler

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import de.jalrabex.app.data.AppRepository
import de.jalrabex.app.data.model.PlayerSpecialBetsResponse
import de.jalrabex.app.data.model.RoundMatchdayResponse
import de.jalrabex.app.data.model.RoundSummaryDto
import de.jalrabex.app.data.model.TabletPlayerDto
import de.jalrabex.app.printer.PrinterSettingsStore
import de.jalrabex.app.printer.SlipPrinter
import kotlinx.coroutines.CoroutineScope

/**
 * Being an extension on BoxWithConstraintsScope gives the function access to maxWidth, the width
 * measured by the enclosing BoxWithConstraints.
 */
@Composable
internal fun BoxWithConstraintsScope.MatchdayViewGridContent(
    round: RoundSummaryDto,
    data: MutableState<RoundMatchdayResponse?>,
    onShowRanking: () -> Unit,
    printing: MutableState<Boolean>,
    savingAll: MutableState<Boolean>,
    savingMatchIds: MutableState<Set<Long>>,
    onActivity: () -> Unit,
    printerStore: PrinterSettingsStore,
    printDialog: MutableState<SlipPrintDialog?>,
    savedBetCount: Int,
    dirtyCount: Int,
    scope: CoroutineScope,
    drafts: MutableState<Map<Long, MatchBetDraft>>,
    tenantName: String,
    player: TabletPlayerDto,
    printer: SlipPrinter,
    selectedMatchday: MutableState<Int?>,
    reloadKey: MutableState<Int>,
    state: MutableState<LoadState>,
    specialBetsState: MutableState<LoadState>,
    specialBets: MutableState<PlayerSpecialBetsResponse?>,
    specialDraft: MutableState<SpecialBetDraft?>,
    specialSaving: MutableState<SpecialBetSaving?>,
    repository: AppRepository,
    sessionToken: String,
    onSessionExpired: () -> Unit,
    jokerDirty: Boolean,
    pendingJokerMatchId: MutableState<Long?>,
    savedJokerMatchId: Long?,
    effectiveJokerMatchId: Long?,
    jokerSelectionTouched: MutableState<Boolean>,
    dirtyMatchIds: Set<Long>,
    valueDirtyDrafts: List<MatchBetDraft>,
) {
    // maxWidth is in dp, and .value.toInt() drops the fraction, so 1279.6 dp is passed as 1279 to
    // matchdayGridColumns, which picks the fixed column count.
    val columnCount =
        matchdayGridColumns(maxWidth.value.toInt())
    // The states are read here, not in the grid's content below, so the rows show the counts and
    // joker flags of the latest load rather than those from before it.
    val specialBetsLoadState = specialBetsState.value
    // A missing response and a response with no enabled kinds both give an empty list, and either
    // one hides the special-bets row below.
    val enabledKinds = specialBets.value?.enabledKinds ?: emptyList()
    val loadState = state.value
    val matchday = data.value
    LazyVerticalGrid(
        columns = GridCells.Fixed(columnCount),
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(
            start = 40.dp,
            top = 34.dp,
            end = 40.dp,
            bottom = 40.dp,
        ),
        verticalArrangement = Arrangement.spacedBy(18.dp),
        horizontalArrangement = Arrangement.spacedBy(20.dp),
    ) {
        // maxLineSpan equals the column count, so with 3 columns the header covers all 3 cells.
        item(
            span = { GridItemSpan(maxLineSpan) },
        ) {
            MatchdayViewHeader(round, onShowRanking, onActivity, printing, savingAll, savingMatchIds, printerStore, printDialog, savedBetCount, dirtyCount, scope, data, drafts, tenantName, player, printer, selectedMatchday, reloadKey, state)
        }
        // The special-bets panel needs both a Loaded state and at least one enabled kind, and
        // while special bets are still loading no row is added for them.
        if (specialBetsLoadState == LoadState.Loaded) {
            if (enabledKinds.isNotEmpty()) {
                item(
                    span = { GridItemSpan(maxLineSpan) },
                ) {
                    MatchdayViewSpecialBets(onActivity, specialDraft, specialSaving, specialBets, scope, repository, sessionToken, round, onSessionExpired)
                }
            }
        }
        // The special-bets error row depends only on its own load state, so it can appear together
        // with any of the match rows below.
        if (specialBetsLoadState == LoadState.Error) {
            item(
                span = { GridItemSpan(maxLineSpan) },
                content = { MatchdayViewSpecialBetsError() },
            )
        }
        // The match rows depend on a separate load state from the special bets, so each part of
        // the screen can be loading, failed or loaded on its own.
        when (loadState) {
            LoadState.Loading -> {
                item(
                    span = { GridItemSpan(maxLineSpan) },
                    content = { MatchdayViewLoading() },
                )
            }
            LoadState.Error -> {
                item(
                    span = { GridItemSpan(maxLineSpan) },
                ) {
                    MatchdayViewRetry(onActivity, reloadKey)
                }
            }
            LoadState.Loaded -> {
                // A null response and a response with an empty match list both lead to the same
                // empty-state row.
                if (matchday == null || matchday.matches.isEmpty()) {
                    item(
                        span = { GridItemSpan(maxLineSpan) },
                        content = { MatchdayViewEmpty() },
                    )
                } else {
                    // The order of the returned sections decides the order of the rows in the
                    // grid.
                    val sections = groupMatchday(matchday)
                    // A single ungrouped section is shown without a section header.
                    val singleUngrouped = sections.size == 1 && sections.first() is MatchdaySection.Ungrouped
                    // When there are several sections, each one gets a header row, including an
                    // ungrouped section that sits among grouped ones.
                    sections.forEach { section ->
                        if (!singleUngrouped) {
                            item(
                                span = { GridItemSpan(maxLineSpan) },
                            ) {
                                MatchdayViewSectionHeader(section)
                            }
                        }
                        // Lazy grid keys must be unique across the whole grid, so a match id that
                        // appears in two sections would make Compose throw. With 3 columns, open
                        // matches fill one cell each, while a finished match covers all 3 and
                        // pushes the next item onto a new row.
                        items(
                            section.items,
                            key = { item -> item.match.id },
                            // Finished matches take the whole row.
                            span = { item ->
                                GridItemSpan(if (isFinishedMatch(item.match)) maxLineSpan else 1)
                            },
                        ) { entry ->
                            MatchdayViewItem(entry, matchday, jokerDirty, savedJokerMatchId, round, effectiveJokerMatchId, drafts, pendingJokerMatchId, jokerSelectionTouched, savingAll, savingMatchIds, dirtyMatchIds, valueDirtyDrafts, scope, repository, sessionToken, player, onSessionExpired, onActivity)
                        }
                    }
                }
            }
        }
    }
}
