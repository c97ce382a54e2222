package de.jalrabex.app.data

import de.jalrabex.app.data.model.RoundBetDto

/**
 * Outcome of saving a Player's bet on a match. 'Saved' carries the stored bet and whether it is
 * locked; 'Locked' is a 409; 'JokerConflict' is a joker rejection; 'Invalid' covers other
 * validation failures; 'SessionExpired' is a 401; 'Unreachable' covers everything else.
 */
sealed interface SaveBetResult {
    /**
     * Only the success case carries data; every failure variant is a singleton, so callers compare
     * by identity.
     */
    data class Saved(val bet: RoundBetDto, val locked: Boolean) : SaveBetResult
    /**
     * Distinct from Invalid so the screen can tell a closed match from bad input.
     */
    data object Locked : SaveBetResult
    data object JokerConflict : SaveBetResult
    data object Invalid : SaveBetResult
    data object SessionExpired : SaveBetResult
    data object Unreachable : SaveBetResult
}
