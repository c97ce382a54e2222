/*
 * Renders one tab of the player admin list as a fixed-column lazy grid, and renders each player's
 * tile. PlayerGrid emits an optional full-width header, then a full-width empty-state text when
 * there are no players, then one PlayerRow per player. It binds every per-player callback to that
 * player, so PlayerRow's actions take no argument. Shared flags flow straight down: busy disables
 * every action button, nowEpochMs decides the PIN-lock pill, and the column count picks the badge
 * size.
 */
package de.jalrabex.app.ui.players

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import de.jalrabex.app.data.model.AdminPlayerDto
import de.jalrabex.app.ui.common.AvatarBadge
import de.jalrabex.app.ui.kiosk.KioskColors
import de.jalrabex.app.ui.kiosk.KioskPanel
import de.jalrabex.app.ui.kiosk.KioskPillTone
import de.jalrabex.app.ui.kiosk.KioskStatusPill
import de.jalrabex.app.ui.spieler.playerDisplayName

/** Player tiles of one tab in [columns] columns, below an optional full-width header. */
@Composable
internal fun PlayerGrid(
    players: List<AdminPlayerDto>,
    tab: PlayerAdminTab,
    columns: Int,
    nowEpochMs: Long,
    busy: Boolean,
    onEdit: (AdminPlayerDto) -> Unit,
    onResetPin: (AdminPlayerDto) -> Unit,
    onRevokeHandies: (AdminPlayerDto) -> Unit,
    onArchive: (AdminPlayerDto) -> Unit,
    onRestore: (AdminPlayerDto) -> Unit,
    modifier: Modifier = Modifier,
    header: (@Composable () -> Unit)?,
) {
    // GridCells.Fixed requires columns to be at least 1. With a single column every tile takes the
    // full width.
    LazyVerticalGrid(
        columns = GridCells.Fixed(columns),
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        contentPadding = PaddingValues(vertical = 8.dp),
    ) {
        if (header != null) {
            // maxLineSpan makes the header fill a whole line whatever the column count, so it
            // never shares a row with a tile.
            item(span = { GridItemSpan(maxLineSpan) }) { header() }
        }
        if (players.isEmpty()) {
            // Only PlayerAdminTab.Active gets the "none created" wording; any other tab value
            // falls to the archived wording.
            item(span = { GridItemSpan(maxLineSpan) }) {
                Text(
                    text = if (tab == PlayerAdminTab.Active) "Noch keine Spieler angelegt." else "Keine archivierten Spieler.",
                    color = KioskColors.muted,
                    style = MaterialTheme.typography.titleMedium,
                )
            }
        }
        // Keying by id keeps each tile's identity when players are added, archived or reordered.
        // Lazy grids reject duplicate keys, so ids must be unique within the list. Each lambda
        // below captures this player, which is why PlayerRow's callbacks are parameterless.
        items(players, key = { it.id }) { player ->
            PlayerRow(
                player = player,
                nowEpochMs = nowEpochMs,
                busy = busy,
                wide = columns > 1,
                onEdit = { onEdit(player) },
                onResetPin = { onResetPin(player) },
                onRevokeHandies = { onRevokeHandies(player) },
                onArchive = { onArchive(player) },
                onRestore = { onRestore(player) },
            )
        }
    }
}

/**
 * One player tile. Archived players offer only restore; active ones edit, PIN reset, phone revoke
 * and archive. All actions wait while [busy].
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun PlayerRow(
    player: AdminPlayerDto,
    nowEpochMs: Long,
    busy: Boolean,
    wide: Boolean,
    onEdit: () -> Unit,
    onResetPin: () -> Unit,
    onRevokeHandies: () -> Unit,
    onArchive: () -> Unit,
    onRestore: () -> Unit,
) {
    // The panel stretches to the cell width, so all tiles in a grid line are equally wide.
    KioskPanel(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Tiles in the multi-column grid get the larger badge.
                AvatarBadge(
                    initials = player.avatarInitials,
                    colorHex = player.avatarColor,
                    size = if (wide) 56.dp else 48.dp,
                )
                // The weight gives the name whatever width the badge and the optional pill leave.
                // Long names end in an ellipsis instead of pushing the pill out of the row.
                Text(
                    text = playerDisplayName(player.firstName, player.lastName),
                    modifier = Modifier.weight(1f),
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.titleLarge,
                )
                // The lock test compares pinLockedUntil against the nowEpochMs passed in by the
                // caller. The pill therefore appears or disappears only when the caller recomposes
                // with a newer time.
                if (isPlayerLocked(player.pinLockedUntil, nowEpochMs)) {
                    KioskStatusPill("PIN gesperrt", KioskPillTone.Danger)
                }
            }
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The archived state decides the whole button set: one restore button, or the four
                // buttons for an active player.
                if (isPlayerArchived(player.archivedAt)) {
                    PlayerAdminButton("Wiederherstellen", onRestore, enabled = !busy)
                } else {
                    PlayerAdminButton("Bearbeiten", onEdit, enabled = !busy)
                    PlayerAdminButton("PIN zurücksetzen", onResetPin, enabled = !busy)
                    PlayerAdminButton("Handys abmelden", onRevokeHandies, enabled = !busy)
                    // Only archiving is drawn in the danger colour. It is still just a callback
                    // here; any confirmation is up to the caller.
                    PlayerAdminButton("Archivieren", onArchive, enabled = !busy, contentColor = KioskColors.danger)
                }
            }
        }
    }
}
