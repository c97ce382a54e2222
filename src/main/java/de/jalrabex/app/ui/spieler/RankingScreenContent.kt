/*
 * Draws the ranking screen for one round: a header with the round name and a back button, a tab
 * row, then a body chosen by the current load state. The caller owns every MutableState passed in.
 * This code writes only selectedTab, on a tab change, and reloadKey, on retry. It reads loadState
 * and table but never changes them. Once loaded, the leaderboard is narrowed to the selected tab's
 * entries, and the same entries, playerId and tab go to both RankingTable and RivalryPanel, side
 * by side or stacked depending on the available width.
 */
package de.jalrabex.app.ui.spieler

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import de.jalrabex.app.data.model.RoundSummaryDto
import de.jalrabex.app.data.model.RoundTableResponse
import de.jalrabex.app.ui.kiosk.KioskColors

/**
 * Declared on BoxWithConstraintsScope so that maxWidth of the enclosing box is available to choose
 * the loaded layout
 */
@Composable
fun BoxWithConstraintsScope.RankingScreenContent(
    selectedTab: MutableState<RankingTab>,
    reloadKey: MutableState<Int>,
    onBack: () -> Unit,
    round: RoundSummaryDto,
    loadState: MutableState<LoadState>,
    table: MutableState<RoundTableResponse?>,
    playerId: Long,
) {
    // Table and rivalry panel go side by side from this width on
    val leaderboardWide = maxWidth >= 980.dp
    // Remembered so the scroll position survives recomposition, for example when the tab or load
    // state changes
    val scrollState = rememberScrollState()

    // Padding comes after verticalScroll, so the 48dp and 36dp insets sit inside the scrolling
    // content and scroll with it
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(scrollState)
            .padding(horizontal = 48.dp, vertical = 36.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
    ) {
        // SpaceBetween keeps the title block at the left edge and the back button at the right
        // edge
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(
                    text = round.name,
                    color = KioskColors.muted,
                    style = MaterialTheme.typography.titleLarge,
                )
                Text(
                    text = "Rangliste",
                    color = Color.White,
                    style = MaterialTheme.typography.displaySmall,
                    fontWeight = FontWeight.Bold,
                )
            }

            TextButton(
                onClick = onBack,
                colors = ButtonDefaults.textButtonColors(contentColor = KioskColors.gold),
            ) {
                Text("← Tippen", style = MaterialTheme.typography.titleMedium)
            }
        }

        // A tab tap writes straight into the caller's state, and the next composition builds
        // entries for the new tab
        RankingTabs(
            selected = selectedTab.value,
            onSelect = { selectedTab.value = it },
        )

        when (loadState.value) {
            LoadState.Loading -> {
                Text(
                    text = "Lade Rangliste ...",
                    color = KioskColors.muted,
                    style = MaterialTheme.typography.titleMedium,
                )
            }
            // Retry only increments reloadKey, for example from 0 to 1, and does not set loadState
            // itself
            LoadState.Error -> {
                CenteredRetry(
                    message = "Rangliste konnte nicht geladen werden.",
                    onRetry = { reloadKey.value += 1 },
                )
            }
            LoadState.Loaded -> {
                // A null table while Loaded is treated as an empty leaderboard, so the empty
                // message shows instead of failing
                val leaderboard = table.value?.leaderboard ?: emptyList()
                val entries = rankingEntriesForTab(leaderboard, selectedTab.value)
                // The empty check runs on the entries for the selected tab, not on the raw
                // leaderboard, so the message comes from rankingEmptyMessage for that tab
                if (entries.isEmpty()) {
                    Text(
                        text = rankingEmptyMessage(selectedTab.value),
                        color = KioskColors.muted,
                        style = MaterialTheme.typography.titleMedium,
                    )
                } else if (leaderboardWide) {
                    // Weights 2f and 1f split the row after spacing: at exactly 980dp the content
                    // width is 980 - 96 = 884dp, minus 24dp spacing gives 860dp, so the table gets
                    // about 573dp and the panel about 287dp
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(24.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        RankingTable(
                            entries = entries,
                            playerId = playerId,
                            tab = selectedTab.value,
                            modifier = Modifier.weight(2f),
                        )
                        RivalryPanel(
                            entries = entries,
                            playerId = playerId,
                            tab = selectedTab.value,
                            modifier = Modifier.weight(1f),
                        )
                    }
                } else {
                    // Below 980dp the table and the panel are stacked, table first, and no width
                    // modifier is passed to either
                    Column(verticalArrangement = Arrangement.spacedBy(18.dp)) {
                        RankingTable(
                            entries = entries,
                            playerId = playerId,
                            tab = selectedTab.value,
                        )
                        RivalryPanel(
                            entries = entries,
                            playerId = playerId,
                            tab = selectedTab.value,
                        )
                    }
                }
            }
        }
    }
}
