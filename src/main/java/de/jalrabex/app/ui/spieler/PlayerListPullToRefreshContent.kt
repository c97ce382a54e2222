package de.jalrabex.app.ui.spieler

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import de.jalrabex.app.data.model.TabletPlayerDto

// Content of the player list's pull-to-refresh box.
@Composable
internal fun PlayerListPullToRefreshContent(
  state: ListState,
  players: List<TabletPlayerDto>,
  filteredPlayers: List<TabletPlayerDto>,
  onSelect: (TabletPlayerDto) -> Unit,
  query: MutableState<String>,
) {
  // BoxWithConstraints exposes the available size, so the list content can choose its layout
  // from maxWidth.
  BoxWithConstraints(Modifier.fillMaxSize()) {
    // The query state is read and written by the list content, so edits survive recomposition
    // and are seen by its holder.
    PlayerListBoxContent(
      state = state,
      players = players,
      filteredPlayers = filteredPlayers,
      onSelect = onSelect,
      query = query,
    )
  }
}
