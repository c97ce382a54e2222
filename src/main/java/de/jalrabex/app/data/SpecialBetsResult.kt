package de.jalrabex.app.data

import de.jalrabex.app.data.model.PlayerSpecialBetsResponse

/**
 * Outcome of loading the Player special bets. 'SessionExpired' is a 401; 'Unreachable' covers
 * everything else.
 */
sealed interface SpecialBetsResult {
    /**
     * Only the load result carries a payload; no Locked or Invalid variant exists for reads.
     */
    data class Loaded(val specialBets: PlayerSpecialBetsResponse) : SpecialBetsResult
    data object SessionExpired : SpecialBetsResult
    data object Unreachable : SpecialBetsResult
}
