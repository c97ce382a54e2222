/*
 * Lists the outcomes of loading one admin round; because the interface is sealed, a when over it
 * can be exhaustive without an else branch.
 */
package de.jalrabex.app.data

import de.jalrabex.app.data.model.AdminPlayerDto
import de.jalrabex.app.data.model.AdminRoundDto

/** Result of loading round detail + player assignment context. */
sealed interface RoundDetailResult {
    /**
     * Success carries the round plus separate lists of assigned and available players.
     */
    data class Loaded(
        val round: AdminRoundDto,
        val assigned: List<AdminPlayerDto>,
        val available: List<AdminPlayerDto>,
    ) : RoundDetailResult
    data object Unauthorized : RoundDetailResult
    data object Unreachable : RoundDetailResult
}
