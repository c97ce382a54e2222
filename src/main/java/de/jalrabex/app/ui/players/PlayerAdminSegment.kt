/*
 * Lists the two segments, players and rounds, that player administration distinguishes.
 */
package de.jalrabex.app.ui.players

enum class PlayerAdminSegment {
    Players,
    Rounds,
}
