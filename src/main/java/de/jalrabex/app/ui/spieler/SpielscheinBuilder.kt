/*
 * Turns a matchday's saved bets into printable slip data. Matches are grouped into sections, a
 * match without a saved draft is skipped, and a section left empty is dropped. Team labels prefer
 * the national team name, and the advance pick is resolved only against the match's own two teams.
 */
package de.jalrabex.app.ui.spieler

import de.jalrabex.app.data.model.RoundMatchdayResponse
import de.jalrabex.app.data.model.RoundSummaryDto
import de.jalrabex.app.data.model.TeamDto
import de.jalrabex.app.printer.SpielscheinBet
import de.jalrabex.app.printer.SpielscheinData
import de.jalrabex.app.printer.SpielscheinSection
import de.jalrabex.app.ui.common.nationalTeamDisplayName
import de.jalrabex.app.ui.common.teamLabel

/**
 * Baut die Bon-Daten aus den gespeicherten Tipps der drafts.
 * Die Sektionen folgen der Gruppierung des Spieltags; Sektionen ohne Tipps entfallen.
 */
internal fun buildSpielscheinData(
    tenantName: String?,
    round: RoundSummaryDto,
    matchday: RoundMatchdayResponse,
    drafts: Map<Long, MatchBetDraft>,
    playerName: String,
): SpielscheinData {
    val rawSections = groupMatchday(matchday)
    // A single ungrouped section prints without a title; when groups are present, the trailing
    // ungrouped section keeps its title.
    val singleUngrouped = rawSections.size == 1 && rawSections[0] is MatchdaySection.Ungrouped
    val sections = rawSections.mapNotNull { sec ->
        val bets = sec.items.mapNotNull { item ->
            val m = item.match
            // Only the saved state is printed, so unsaved edits in a draft never reach the slip.
            val saved = drafts[m.id]?.saved ?: return@mapNotNull null
            // The joker prints only when the round enables jokers, even if the saved bet has one.
            SpielscheinBet(
                kickoff = formatKickoff(m.kickoffUtc),
                homeTeam = m.homeTeam.spielscheinTeamLabel(),
                awayTeam = m.awayTeam.spielscheinTeamLabel(),
                homeTip = saved.homeTip,
                awayTip = saved.awayTip,
                joker = round.jokerEnabled && saved.joker,
                advanceTeam = resolveAdvanceTeam(saved.advanceTeamId, m.homeTeam, m.awayTeam),
                trashTalk = saved.trashTalk.orEmpty(),
            )
        }
        // Group sections take the group name; an empty bet list returns null, so mapNotNull drops
        // the section.
        if (bets.isEmpty()) null else SpielscheinSection(
            title = when (sec) {
                is MatchdaySection.Group -> sec.group.name
                is MatchdaySection.Ungrouped -> if (singleUngrouped) null else sec.title
            },
            bets = bets,
        )
    }
    // The title combines the stage name and the matchday number, and is just "Spieltag 3" when the
    // stage has no name.
    return SpielscheinData(
        tenantName = tenantName,
        roundId = round.id,
        roundName = round.name,
        seasonYear = round.seasonYear,
        matchdayTitle = matchdayTitle(matchday.matchday, matchday.stage),
        playerName = playerName,
        entryFeeCents = round.entryFeeCents,
        sections = sections,
    )
}

/** Label des Teams, das weiterkommen soll; null, wenn keins oder ein fremdes gewählt ist. */
private fun resolveAdvanceTeam(teamId: Long?, home: TeamDto, away: TeamDto): String? = when (teamId) {
    null -> null
    home.id -> home.spielscheinTeamLabel()
    away.id -> away.spielscheinTeamLabel()
    else -> null
}

/** Anzeigename für den Bon: Nationalteam-Name, sonst das normale Team-Label. */
private fun TeamDto.spielscheinTeamLabel(): String =
    nationalTeamDisplayName(this) ?: teamLabel(this)
