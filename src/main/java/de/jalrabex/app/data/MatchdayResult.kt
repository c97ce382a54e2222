/*
 * Sealed matchday load outcomes; only Loaded carries data, wrapping the round matchday response.
 */
package de.jalrabex.app.data

import de.jalrabex.app.data.model.RoundMatchdayResponse

/** Outcome of loading the matchday. */
sealed interface MatchdayResult {
    data class Loaded(val matchday: RoundMatchdayResponse) : MatchdayResult

    data object SessionExpired : MatchdayResult

    data object Unreachable : MatchdayResult
}
