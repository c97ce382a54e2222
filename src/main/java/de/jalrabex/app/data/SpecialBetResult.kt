package de.jalrabex.app.data

import de.jalrabex.app.data.model.SpecialBetDto

/**
 * Outcome of saving a Player's special bet. 'Saved' carries the stored bet; 'Locked' is a 409;
 * 'Invalid' covers other validation failures; 'SessionExpired' is a 401; 'Unreachable' covers
 * everything else.
 */
sealed interface SpecialBetResult {
    /**
     * Unlike SaveBetResult.Saved, no locked flag is carried with the stored bet.
     */
    data class Saved(val bet: SpecialBetDto) : SpecialBetResult
    data object Locked : SpecialBetResult
    data object Invalid : SpecialBetResult
    data object SessionExpired : SpecialBetResult
    data object Unreachable : SpecialBetResult
}
