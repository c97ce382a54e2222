/*
 * Holds one date label with the matches sharing it.
 */
package de.jalrabex.app.ui.statistik

import de.jalrabex.app.data.model.MatchDto

data class UpcomingMatchGroup(
    val dateLabel: String,
    val matches: List<MatchDto>,
)
