/*
 * Builds German display strings for the statistics screen and picks which upcoming matches to
 * show. Kickoff labels parse ISO UTC instants in a zone that defaults to the device's and fall
 * back to fixed text on failure. dateGroupTitle and showMatchdayPerMatch use opposite tests on the
 * same list, so a group shows its matchday either in the title or on each match.
 */
package de.jalrabex.app.ui.statistik

import de.jalrabex.app.data.model.LeaderboardEntryDto
import de.jalrabex.app.data.model.MatchDto
import de.jalrabex.app.data.model.TabletStatsResponse
import de.jalrabex.app.data.model.TabletStatsRoundDto
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

private val matchDateFormatter = DateTimeFormatter.ofPattern("EEE dd.MM.", Locale.GERMAN)
private val matchTimeFormatter = DateTimeFormatter.ofPattern("HH:mm", Locale.GERMAN)

fun rankLabel(index: Int): String = "${index + 1}."

fun pointsLabel(points: Int): String = "$points Pkt"

/**
 * A badge is added only when the round enables it and its count is positive; a null round yields
 * an empty list.
 */
fun leaderboardAwardLabels(entry: LeaderboardEntryDto, round: TabletStatsRoundDto?): List<String> = buildList {
    if (round?.honorEnabled == true && entry.honorCount > 0) {
        add("Ehre × ${entry.honorCount}")
    }
    if (round?.shameEnabled == true && entry.shameCount > 0) {
        add("Laterne × ${entry.shameCount}")
    }
}

/**
 * Matching ignores case and surrounding spaces; unknown statuses come back unchanged.
 */
fun roundStatusLabel(status: String): String =
    when (status.trim().uppercase(Locale.ROOT)) {
        "ACTIVE" -> "Läuft"
        "DRAFT" -> "Entwurf"
        "FINISHED" -> "Beendet"
        else -> status
    }

fun matchdayLabel(matchday: Int): String =
    "ST $matchday"

/**
 * Any parse failure, such as a missing zone suffix, becomes the placeholder label instead of an
 * exception.
 */
fun matchDateLabel(isoUtc: String, zone: ZoneId = ZoneId.systemDefault()): String =
    runCatching {
        Instant.parse(isoUtc)
            .atZone(zone)
            .format(matchDateFormatter)
    }.getOrDefault("Termin offen")

fun matchTimeLabel(isoUtc: String, zone: ZoneId = ZoneId.systemDefault()): String =
    runCatching {
        Instant.parse(isoUtc)
            .atZone(zone)
            .format(matchTimeFormatter)
    }.getOrDefault("--:--")

/**
 * For matchdays [12, 12] the title is the date label plus " · ST 12"; for [12, 13] or an empty
 * list only the date label remains.
 */
fun dateGroupTitle(dateLabel: String, matchdays: List<Int>): String {
    val uniqueMatchdays = matchdays.distinct()
    return if (uniqueMatchdays.size == 1) {
        "$dateLabel · ${matchdayLabel(uniqueMatchdays.first())}"
    } else {
        dateLabel
    }
}

fun showMatchdayPerMatch(matchdays: List<Int>): Boolean =
    matchdays.distinct().size != 1

/**
 * Groups keep the order in which their first match appears, and every unparseable kickoff lands in
 * one "Termin offen" group.
 */
fun groupUpcomingMatchesByDate(matches: List<MatchDto>, zone: ZoneId = ZoneId.systemDefault()): List<UpcomingMatchGroup> =
    matches.groupBy { matchDateLabel(it.kickoffUtc, zone) }
        .map { (dateLabel, matches) -> UpcomingMatchGroup(dateLabel = dateLabel, matches = matches) }

fun selectedUpcomingMatches(stats: TabletStatsResponse, selectedRoundIndex: Int, limit: Int = 8): List<MatchDto> {
    val selectedRound = stats.rounds.getOrNull(selectedRoundIndex)
    val candidates = if (selectedRound == null) {
        stats.upcomingMatches
    } else {
        selectedRound.upcomingMatches.orEmpty().ifEmpty {
            // This return leaves selectedUpcomingMatches itself, not just the lambda: with several
            // rounds, an empty selected round shows nothing rather than the overall list.
            if (stats.rounds.size <= 1) stats.upcomingMatches else return emptyList()
        }
    }
    return candidates.take(limit)
}
