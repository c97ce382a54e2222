/*
 * Screens a player session can show: LoadingMe and MeError, no rounds, a choice from a list of
 * rounds, or the matchday or ranking of one round.
 */
package de.jalrabex.app.ui.spieler

import de.jalrabex.app.data.model.RoundSummaryDto

/** Ansicht der Spieler-Session. */
sealed interface SessionView {
    data object LoadingMe : SessionView
    data object MeError : SessionView
    data object NoRounds : SessionView
    data class RoundChoice(val rounds: List<RoundSummaryDto>) : SessionView
    data class Matchday(val round: RoundSummaryDto) : SessionView
    data class Ranking(val round: RoundSummaryDto) : SessionView
}
