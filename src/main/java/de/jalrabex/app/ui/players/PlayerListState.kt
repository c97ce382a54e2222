package de.jalrabex.app.ui.players

/**
 * Load outcome of the player list; private to this file.
 */
internal enum class PlayerListState {
    Loading,
    Loaded,
    Error,
}
