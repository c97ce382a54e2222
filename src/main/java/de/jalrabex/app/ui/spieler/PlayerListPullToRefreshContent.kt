package de.jalrabex.app.ui.spieler

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import de.jalrabex.app.data.model.TabletPlayerDto

// Content of the player list's pull-to-refresh box.
internal class PlayerListPullToRefreshContent(
  private val state: ListState,
  private val players: List<TabletPlayerDto>,
  private val filteredPlayers: List<TabletPlayerDto>,
  private val onSelect: (TabletPlayerDto) -> Unit,
  private val queryDelegate: MutableState<String>,
) : @Composable BoxScope.() -> Unit {
  /**
   * Implements the BoxScope content lambda as a class, so the pull-to-refresh box can take an
   * instance directly; the receiver arrives as the pullToRefreshBox parameter.
   */
  @Composable
  override fun invoke(pullToRefreshBox: BoxScope) {
    // BoxWithConstraints exposes the available size, passed on as maxWidth and maxHeight so the
    // list content can choose its layout from them.
    BoxWithConstraints(Modifier.fillMaxSize()) {
      // The query is read from and written back to queryDelegate, so edits survive recomposition
      // and are seen by its holder.
      PlayerListBoxContent(
        maxWidth = maxWidth,
        maxHeight = maxHeight,
        state = state,
        players = players,
        filteredPlayers = filteredPlayers,
        onSelect = onSelect,
        query = queryDelegate.value,
        onQueryChange = { queryDelegate.value = it },
      )
    }
  }
}
