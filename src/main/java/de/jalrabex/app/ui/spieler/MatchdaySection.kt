package de.jalrabex.app.ui.spieler

import de.jalrabex.app.data.model.GroupSummaryDto
import de.jalrabex.app.data.model.MatchdayMatchDto

/**
 * Eine Sektion: ein Gruppen-Header mit den zugeordneten Spielen
 * oder der ungruppierte Rest „Weitere Spiele".
 */
sealed interface MatchdaySection {
    val title: String
    val items: List<MatchdayMatchDto>

    /**
     * The title always follows the group's current name.
     */
    data class Group(val group: GroupSummaryDto, override val items: List<MatchdayMatchDto>) :
        MatchdaySection {
        override val title: String get() = group.name
    }

    /**
     * The default title is "Weitere Spiele", and callers may pass a different one.
     */
    data class Ungrouped(
        override val items: List<MatchdayMatchDto>,
        override val title: String = "Weitere Spiele",
    ) : MatchdaySection
}
