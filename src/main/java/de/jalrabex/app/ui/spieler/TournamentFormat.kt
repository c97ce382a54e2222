package de.jalrabex.app.ui.spieler

import de.jalrabex.app.data.model.MatchDto
import de.jalrabex.app.data.model.RoundMatchdayResponse
import de.jalrabex.app.data.model.StageSummaryDto

/** Wettbewerbs-Stufen außerhalb der Gruppenphase. */
internal val KO_STAGE_KINDS = setOf(
    "ROUND_OF_32",
    "ROUND_OF_16",
    "QUARTER_FINAL",
    "SEMI_FINAL",
    "THIRD_PLACE",
    "FINAL",
)

/** KO-Spiel, wenn ein knockoutCode gesetzt ist oder die Stage eine KO-Stufe ist. */
internal fun isKnockoutMatch(match: MatchDto, stage: StageSummaryDto?): Boolean {
    // A non-blank knockout code wins over the stage kind.
    match.knockoutCode?.takeIf { it.isNotBlank() }?.let { return true }
    // Kind is trimmed and uppercased so case or spacing differences still match the KO set.
    val kind = stage?.kind?.trim()?.uppercase().orEmpty()
    return kind.isNotEmpty() && kind in KO_STAGE_KINDS
}

/** Kopfzeile mit Stage-Name – fällt ohne Stage-Namen auf den nackten Spieltag zurück. */
internal fun matchdayTitle(matchday: Int, stage: StageSummaryDto?): String {
    val stageName = stage?.name?.trim().orEmpty()
    return if (stageName.isNotEmpty()) "$stageName · Spieltag $matchday" else "Spieltag $matchday"
}

/**
 * Teilt die Spiele eines Spieltags in Sektionen: je Gruppe (nach sortOrder) eine, Spiele ohne
 * Gruppe am Ende gesammelt. Ohne Gruppen gibt es höchstens eine ungruppierte Sektion.
 */
internal fun groupMatchday(md: RoundMatchdayResponse): List<MatchdaySection> {
    val groups = md.groups.orEmpty()
    if (groups.isEmpty()) {
        if (md.matches.isEmpty()) return emptyList()
        return listOf(MatchdaySection.Ungrouped(md.matches))
    }
    // Matches keyed by a group id absent from groups appear in no section.
    val byGroup = md.matches.groupBy { it.match.groupId }
    val sections = mutableListOf<MatchdaySection>()
    // Groups are ordered by sortOrder; groups without matches on this day are omitted.
    for (group in groups.sortedBy { it.sortOrder }) {
        val items = byGroup[group.id].orEmpty()
        if (items.isNotEmpty()) sections.add(MatchdaySection.Group(group, items))
    }
    // Matches without a group always come last, after every group.
    val ungrouped = byGroup[null].orEmpty()
    if (ungrouped.isNotEmpty()) sections.add(MatchdaySection.Ungrouped(ungrouped))
    return sections
}

/** Toggle: gleiche ID löscht, andere tauscht durch. */
internal fun toggleAdvance(current: Long?, teamId: Long): Long? =
    if (current == teamId) null else teamId

/** "KO · code", sonst der Stage-Name bei KO-Stufen, sonst leer. */
internal fun knockoutLabel(match: MatchDto, stage: StageSummaryDto?): String {
    val code = match.knockoutCode?.trim().orEmpty()
    if (code.isNotEmpty()) return "KO · $code"
    val stageName = stage?.name?.trim().orEmpty()
    // Unlike isKnockoutMatch, the kind is not trimmed here, and a KO stage without a name yields
    // an empty label.
    if (stageName.isNotEmpty() && stage?.kind?.uppercase().orEmpty() in KO_STAGE_KINDS) return stageName
    return ""
}

internal fun sectionSubtitle(count: Int): String =
    if (count == 1) "1 Spiel" else "$count Spiele"
