/*
 * Shows a tenant's statistics, loading them through repository.stats() on first composition and
 * again whenever reloadKey is bumped. The response and a Loading, Error or Loaded view state are
 * kept in remembered state. The header shows the tenant name and a button that hands off to
 * onScrollToSpieler. Once the stats are loaded, RoundChooser sets a round index that both the
 * leaderboard panel and the upcoming-matches panel read. The two panels sit side by side or
 * stacked, depending on the available width. A rejected device calls onUnpair and leaves the view
 * in Loading.
 */
package de.jalrabex.app.ui.statistik

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import de.jalrabex.app.data.AppRepository
import de.jalrabex.app.data.StatsResult
import de.jalrabex.app.data.model.TabletStatsResponse
import de.jalrabex.app.data.model.TabletStatsRoundDto
import de.jalrabex.app.ui.common.AvatarBadge
import de.jalrabex.app.ui.common.TeamMatchupRow
import de.jalrabex.app.ui.kiosk.KioskColors
import de.jalrabex.app.ui.kiosk.KioskPanel
import de.jalrabex.app.ui.kiosk.KioskPrimaryButton
import de.jalrabex.app.ui.kiosk.KioskScaffold
import de.jalrabex.app.ui.spieler.playerDisplayName

/**
 * Rangliste und nächste Spiele der gewählten Tipprunde, ohne Anmeldung.
 */
@Composable
fun StatistikScreen(
    repository: AppRepository,
    onUnpair: () -> Unit,
    onScrollToSpieler: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Null until the first successful load, so until then the header shows an empty tenant name.
    var stats by remember { mutableStateOf<TabletStatsResponse?>(null) }
    var state by remember { mutableStateOf(StatsViewState.Loading) }
    // Exists only as the key of the LaunchedEffect below; each increment cancels the effect and
    // starts a new load.
    var reloadKey by remember { mutableStateOf(0) }
    // Index into the loaded rounds. It is not reset when new stats arrive, so a shorter round list
    // can leave it out of range, and the getOrNull lookup below then yields a null round.
    var selectedRoundIndex by remember { mutableStateOf(0) }

    // Runs on first composition and again on each retry; a failed reload keeps the last stats.
    LaunchedEffect(reloadKey) {
        // Set first, so a retry hides both the error and the previous panels until the new result
        // is in.
        state = StatsViewState.Loading
        when (val result = repository.stats()) {
            is StatsResult.Loaded -> {
                stats = result.stats
                state = StatsViewState.Loaded
            }
            // The state is left at Loading here, so the loading message stays on screen.
            StatsResult.DeviceRejected -> onUnpair()
            StatsResult.Unreachable -> state = StatsViewState.Error
        }
    }

    KioskScaffold(modifier = modifier) {
        // Supplies maxWidth, the width this screen is given, which picks the layout below.
        BoxWithConstraints(Modifier.fillMaxSize()) {
            // Leaderboard and upcoming matches go side by side from this width on.
            val wide = maxWidth >= 980.dp
            // The whole screen scrolls as one column, so in the stacked layout a long leaderboard
            // pushes the match list further down.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 48.dp, vertical = 36.dp),
                verticalArrangement = Arrangement.spacedBy(20.dp),
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Text(stats?.tenantName.orEmpty(), color = KioskColors.muted, style = MaterialTheme.typography.titleLarge)
                        Text("Statistik", color = Color.White, style = MaterialTheme.typography.displaySmall, fontWeight = FontWeight.Bold)
                    }
                    KioskPrimaryButton(text = "Jetzt tippen", onClick = onScrollToSpieler)
                }

                when (state) {
                    StatsViewState.Loading -> StatsMessage("Lade Statistik ...")
                    StatsViewState.Error -> {
                        StatsMessage("Statistik konnte nicht geladen werden.")
                        // Bumping the key restarts the LaunchedEffect, which sets Loading and
                        // calls the repository again.
                        KioskPrimaryButton(text = "Erneut versuchen", onClick = { reloadKey++ })
                    }
                    // Loaded is only set right after stats is assigned a value, so this block runs
                    // with the current response.
                    StatsViewState.Loaded -> stats?.let { loaded ->
                        RoundChooser(loaded.rounds, selectedRoundIndex, onSelect = { selectedRoundIndex = it })
                        // Null when there are no rounds or the index is past the end; the
                        // leaderboard panel then shows its empty message.
                        val round = loaded.rounds.getOrNull(selectedRoundIndex)
                        if (wide) {
                            Row(horizontalArrangement = Arrangement.spacedBy(24.dp), verticalAlignment = Alignment.Top) {
                                // The weights split the row 3:2 after padding and spacing. With a
                                // maxWidth of 1280 dp, subtracting 96 dp of horizontal padding and
                                // 24 dp of spacing leaves 1160 dp: 696 dp for the leaderboard and
                                // 464 dp for the matches.
                                LeaderboardPanel(round, Modifier.weight(3f))
                                // Gets the whole response and the index rather than the chosen
                                // round, so selectedUpcomingMatches picks the matches from the
                                // full response.
                                UpcomingMatchesPanel(loaded, selectedRoundIndex, Modifier.weight(2f))
                            }
                        } else {
                            LeaderboardPanel(round, Modifier.fillMaxWidth())
                            UpcomingMatchesPanel(loaded, selectedRoundIndex, Modifier.fillMaxWidth())
                        }
                    }
                }
            }
        }
    }
}

/**
 * One pill per round in a horizontally scrolling row. The selected index is held by the caller,
 * and a tap only reports the tapped index through onSelect.
 */
@Composable
private fun RoundChooser(rounds: List<TabletStatsRoundDto>, selectedIndex: Int, onSelect: (Int) -> Unit) {
    Row(
        modifier = Modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        rounds.forEachIndexed { index, round ->
            val selected = index == selectedIndex
            Surface(
                onClick = { onSelect(index) },
                shape = RoundedCornerShape(999.dp),
                color = if (selected) KioskColors.gold else KioskColors.panelNavy,
                border = BorderStroke(1.dp, if (selected) KioskColors.gold else KioskColors.panelBorder),
            ) {
                Text(
                    text = "${round.name} · ${roundStatusLabel(round.status)}",
                    color = if (selected) KioskColors.textDark else Color.White,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
                )
            }
        }
    }
}

/**
 * A null round is treated as an empty leaderboard.
 */
@Composable
private fun LeaderboardPanel(round: TabletStatsRoundDto?, modifier: Modifier) {
    StatsPanel(title = "Rangliste", modifier = modifier) {
        val entries = round?.leaderboard.orEmpty()
        // With no entries the message shows and the loop below draws nothing.
        if (entries.isEmpty()) StatsMessage("Noch keine Rangliste.")
        // Rows keep the order in which the list arrives. rankLabel only gets the zero-based
        // position, not the points, so this screen does no sorting.
        entries.forEachIndexed { index, entry ->
            Row(
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    rankLabel(index),
                    color = KioskColors.gold,
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.width(44.dp),
                )
                AvatarBadge(initials = entry.avatarInitials, colorHex = entry.avatarColor, size = 44.dp)
                // Weight 1 gives the name column all the remaining space, which pushes the points
                // to the end of the row. Long names are cut to one line with an ellipsis.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        playerDisplayName(entry.firstName, entry.lastName),
                        color = Color.White,
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // Award labels depend on both the entry and the round. The extra line appears
                    // only when there is at least one label, with labels joined by a middle dot.
                    val awards = leaderboardAwardLabels(entry, round)
                    if (awards.isNotEmpty()) {
                        Text(awards.joinToString(" · "), color = KioskColors.muted, style = MaterialTheme.typography.bodyMedium)
                    }
                }
                Text(pointsLabel(entry.points), color = Color.White, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            }
        }
    }
}

/**
 * Lists the selected round's upcoming matches under date headings. Each row shows the kick-off
 * time, an optional matchday label and the two teams.
 */
@Composable
private fun UpcomingMatchesPanel(stats: TabletStatsResponse, selectedRoundIndex: Int, modifier: Modifier) {
    StatsPanel(title = "Nächste Spiele", modifier = modifier) {
        // Sorted first, because the grouping keeps first-seen order.
        val matches = selectedUpcomingMatches(stats, selectedRoundIndex).sortedBy { it.kickoffUtc }
        if (matches.isEmpty()) StatsMessage("Keine anstehenden Spiele.")
        groupUpcomingMatchesByDate(matches).forEach { group ->
            val matchdays = group.matches.map { it.matchday }
            Text(
                dateGroupTitle(group.dateLabel, matchdays),
                color = KioskColors.gold,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
            )
            group.matches.forEach { match ->
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(matchTimeLabel(match.kickoffUtc), color = KioskColors.muted, style = MaterialTheme.typography.titleMedium)
                    // Its argument is the group's list of matchdays, not this match's own
                    // matchday.
                    if (showMatchdayPerMatch(matchdays)) {
                        Text(matchdayLabel(match.matchday), color = KioskColors.muted, style = MaterialTheme.typography.bodyMedium)
                    }
                    // Weight 1 lets the team pairing take the rest of the row after the time and
                    // matchday texts.
                    TeamMatchupRow(
                        home = match.homeTeam,
                        away = match.awayTeam,
                        textStyle = MaterialTheme.typography.titleMedium.copy(color = Color.White),
                        modifier = Modifier.weight(1f),
                    )
                }
            }
        }
    }
}

/**
 * Shared frame for both panels: a KioskPanel around a padded column that holds the title and then
 * the content, whose children stack with the same 12 dp spacing.
 */
@Composable
private fun StatsPanel(title: String, modifier: Modifier, content: @Composable () -> Unit) {
    KioskPanel(modifier = modifier) {
        Column(modifier = Modifier.padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(title, color = Color.White, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
            content()
        }
    }
}

/**
 * Muted single line used for the loading, error and empty states.
 */
@Composable
private fun StatsMessage(text: String) {
    Text(text, color = KioskColors.muted, style = MaterialTheme.typography.titleMedium)
}
