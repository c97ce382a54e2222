/*
 * Pairs one MatchDto with an optional RoundBetDto and a locked flag.
 */
package de.jalrabex.app.data.model

data class MatchdayMatchDto(
    val match: MatchDto,
    val bet: RoundBetDto?,
    val locked: Boolean
)
