package de.jalrabex.app.ui.players

/**
 * Load outcome of the player list.
 */
internal enum class PlayerListState {
    Loading,
    Loaded,
    Error,
}
