/*
 * Builds the player-selection screen inside a BoxWithConstraints, choosing its layout from the
 * available width. It shows a header with a prompt and a search field, an optional load-error
 * hint, and then either a status text or a grid of player cards. The search text lives in the
 * caller's `query` state, which the field writes back to. The caller also supplies the already
 * filtered list, so no filtering happens here.
 */
package de.jalrabex.app.ui.spieler

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import de.jalrabex.app.data.model.TabletPlayerDto
import de.jalrabex.app.ui.kiosk.KioskColors

@Composable
internal fun BoxWithConstraintsScope.PlayerListBoxContent(
    state: ListState,
    players: List<TabletPlayerDto>,
    filteredPlayers: List<TabletPlayerDto>,
    onSelect: (TabletPlayerDto) -> Unit,
    query: MutableState<String>,
) {
    // The width in dp is truncated to a whole number before choosing the column count, so 800.6dp
    // is passed as 800.
    val columns = playerGridColumns(maxWidth.value.toInt())
    // The comparison is strict, so a width of exactly 760dp still gets the stacked header.
    val useWideHeader = maxWidth > 760.dp
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 56.dp, vertical = 28.dp),
        verticalArrangement = Arrangement.spacedBy(24.dp),
    ) {
        if (useWideHeader) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(24.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The weight gives the prompt whatever width remains after the fixed 440dp field
                // and the 24dp gap.
                PlayerListPrompt(Modifier.weight(1f))
                PlayerSearchField(
                    value = query.value,
                    onValueChange = { query.value = it },
                    modifier = Modifier.width(440.dp),
                )
            }
        } else {
            Column(verticalArrangement = Arrangement.spacedBy(18.dp)) {
                PlayerListPrompt()
                PlayerSearchField(
                    value = query.value,
                    onValueChange = { query.value = it },
                )
            }
        }
        // The error hint is shown in addition to whatever the list state below renders.
        if (state == ListState.Error) {
            Text(
                "Spielerliste konnte nicht geladen werden. Zieh die Liste nach unten, um neu zu laden.",
                style = MaterialTheme.typography.bodyLarge,
                color = KioskColors.danger,
            )
        }
        when {
            // The order of these branches matters. The loading text appears only while no players
            // are known, so a reload with existing players keeps the grid visible.
            state == ListState.Loading && players.isEmpty() -> Text(
                "Lade Spielerliste ...",
                style = MaterialTheme.typography.bodyLarge,
                color = KioskColors.muted,
            )

            // An empty roster is checked before the filtered list, so it is never reported as a
            // search with no hits.
            players.isEmpty() -> Text(
                "Noch keine Spieler angelegt. Der Wirt legt Spieler in der Theke an.",
                style = MaterialTheme.typography.bodyLarge,
                color = KioskColors.muted,
            )

            filteredPlayers.isEmpty() -> Text(
                "Keine Treffer in der Suche.",
                style = MaterialTheme.typography.bodyLarge,
                color = KioskColors.muted,
            )

            else -> LazyVerticalGrid(
                columns = GridCells.Fixed(columns),
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                verticalArrangement = Arrangement.spacedBy(24.dp),
                horizontalArrangement = Arrangement.spacedBy(24.dp),
            ) {
                // Keying cards by id keeps each card's identity while the filter changes. The grid
                // requires these ids to be unique.
                items(filteredPlayers, key = { it.id }) { player ->
                    PlayerCard(player = player, onClick = { onSelect(player) })
                }
            }
        }
    }
}
