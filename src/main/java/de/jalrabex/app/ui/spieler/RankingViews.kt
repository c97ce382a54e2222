/*
 * Renders the ranking part of a player's session: a row of tab buttons, the full list for the
 * chosen tab, a short panel around the player's own place, and a retry block for failed loads.
 * RankingTable and RivalryPanel both draw their lines through RankingRow, so place, avatar, name
 * and tab metric look the same in both. Places come from each entry's position in the given list,
 * not from any field of the entry, so callers must pass entries already sorted for the tab.
 */
package de.jalrabex.app.ui.spieler

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import de.jalrabex.app.data.model.LeaderboardEntryDto
import de.jalrabex.app.ui.common.AvatarBadge
import de.jalrabex.app.ui.kiosk.KioskColors
import de.jalrabex.app.ui.kiosk.KioskDimens
import de.jalrabex.app.ui.kiosk.KioskPanel

/**
 * Draws one button per RankingTab entry, in declaration order; the selected tab gets a filled gold
 * button and the rest outlined muted ones. Clicking the already selected tab still calls onSelect
 * with it.
 */
@Composable
internal fun RankingTabs(
    selected: RankingTab,
    onSelect: (RankingTab) -> Unit,
) {
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        RankingTab.entries.forEach { tab ->
            if (tab == selected) {
                FilledTonalButton(
                    onClick = { onSelect(tab) },
                    colors = ButtonDefaults.filledTonalButtonColors(
                        containerColor = KioskColors.gold,
                        contentColor = KioskColors.textDark,
                    ),
                ) {
                    Text(tab.label, style = MaterialTheme.typography.titleMedium)
                }
            } else {
                OutlinedButton(
                    onClick = { onSelect(tab) },
                    border = BorderStroke(1.dp, KioskColors.panelBorder),
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = KioskColors.muted),
                ) {
                    Text(tab.label, style = MaterialTheme.typography.titleMedium)
                }
            }
        }
    }
}

/** The tab's entries in order, one row each; the player's own row is marked in gold. */
@Composable
internal fun RankingTable(
    entries: List<LeaderboardEntryDto>,
    playerId: Long,
    tab: RankingTab,
    modifier: Modifier = Modifier,
) {
    KioskPanel(modifier = modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(vertical = 10.dp),
        ) {
            // The place shown is index + 1, so equal scores still get consecutive places such as
            // 1, 2, 3, and every entry whose playerId matches is marked as own. An empty list
            // leaves an empty panel.
            entries.forEachIndexed { index, entry ->
                RankingRow(rank = index + 1, entry = entry, own = entry.playerId == playerId, tab = tab)
            }
        }
    }
}

/**
 * Draws one line of the ranking; own switches the line to dark text on a soft gold background,
 * bolds the name and appends " (du)".
 */
@Composable
private fun RankingRow(
    rank: Int,
    entry: LeaderboardEntryDto,
    own: Boolean,
    tab: RankingTab,
) {
    val textColor = if (own) KioskColors.textDark else Color.White
    // The first padding lies outside the background and the second inside it, so the gold
    // highlight is inset 10dp from the panel sides with 14dp of room around the content; swapping
    // them would stretch the highlight to the panel edges.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 10.dp, vertical = 3.dp)
            .background(
                color = if (own) KioskColors.goldSoft else Color.Transparent,
                shape = RoundedCornerShape(KioskDimens.smallRadius),
            )
            .padding(horizontal = 14.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The fixed 44dp width with end alignment lines up the dots of "9." and "10." across rows.
        Text(
            text = "$rank.",
            modifier = Modifier.width(44.dp),
            color = if (own) KioskColors.textDark else KioskColors.gold,
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.End,
        )
        AvatarBadge(initials = entry.avatarInitials, colorHex = entry.avatarColor, size = 40.dp)
        // Taking the remaining width by weight keeps the metric on the right visible; a long name
        // is cut to one line with an ellipsis instead.
        Text(
            text = playerDisplayName(entry.firstName, entry.lastName) + if (own) " (du)" else "",
            modifier = Modifier.weight(1f),
            color = textColor,
            style = MaterialTheme.typography.titleMedium,
            fontWeight = if (own) FontWeight.Bold else FontWeight.Normal,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Text(
            text = rankingMetricLabel(entry, tab),
            color = textColor,
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
        )
    }
}

/** Where the player stands in the tab: place, and the rows directly above and below. */
@Composable
internal fun RivalryPanel(
    entries: List<LeaderboardEntryDto>,
    playerId: Long,
    tab: RankingTab,
    modifier: Modifier = Modifier,
) {
    // Takes the first matching entry; -1 when the player is missing, which selects the message
    // branch below.
    val index = entries.indexOfFirst { it.playerId == playerId }
    KioskPanel(modifier = modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(vertical = 18.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(
                text = rankingPanelTitle(tab),
                modifier = Modifier.padding(horizontal = 24.dp),
                color = Color.White,
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
            )
            if (index < 0) {
                Text(
                    text = "Du stehst noch nicht in dieser Liste.",
                    modifier = Modifier.padding(horizontal = 24.dp),
                    color = KioskColors.muted,
                    style = MaterialTheme.typography.titleMedium,
                )
            } else {
                // After the place text, the neighbours are drawn with the range clamped to the
                // list: index 0 of 5 entries shows rows 0..1 (places 1 and 2), index 4 shows rows
                // 3..4, index 2 shows rows 1..3, and a single entry shows only itself.
                Text(
                    text = "Platz ${index + 1} von ${entries.size}",
                    modifier = Modifier.padding(horizontal = 24.dp),
                    color = KioskColors.gold,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                )
                (maxOf(0, index - 1)..minOf(entries.lastIndex, index + 1)).forEach { i ->
                    RankingRow(rank = i + 1, entry = entries[i], own = i == index, tab = tab)
                }
            }
        }
    }
}

/**
 * Shows an error message with a retry button; it keeps no state, so onRetry must change whatever
 * brings the caller out of its error state, as bumping a reload key does.
 */
@Composable
internal fun CenteredRetry(
    message: String,
    onRetry: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Text(
            text = message,
            color = KioskColors.danger,
            style = MaterialTheme.typography.titleMedium,
            textAlign = TextAlign.Center,
        )
        OutlinedButton(
            onClick = onRetry,
            border = BorderStroke(1.5.dp, KioskColors.gold),
            colors = ButtonDefaults.outlinedButtonColors(contentColor = KioskColors.gold),
        ) {
            Text("Erneut versuchen")
        }
    }
}
