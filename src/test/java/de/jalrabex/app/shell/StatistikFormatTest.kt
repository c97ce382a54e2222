/*
 * Checks the formatting rules of ui/statistik: round status labels, honor and shame award labels,
 * grouping of upcoming matches by local date, and which round's matches appear. The helpers build
 * DTOs with one shared team and the status SCHEDULED, so only kickoff, matchday and the round's
 * flags and matches vary. Times are checked in Europe/Berlin, where a late-evening UTC kickoff
 * lands on the next local day.
 */
package de.jalrabex.app.shell

import de.jalrabex.app.data.model.LeaderboardEntryDto
import de.jalrabex.app.data.model.MatchDto
import de.jalrabex.app.data.model.TabletStatsResponse
import de.jalrabex.app.data.model.TabletStatsRoundDto
import de.jalrabex.app.data.model.TeamDto
import de.jalrabex.app.ui.statistik.dateGroupTitle
import de.jalrabex.app.ui.statistik.groupUpcomingMatchesByDate
import de.jalrabex.app.ui.statistik.leaderboardAwardLabels
import de.jalrabex.app.ui.statistik.matchTimeLabel
import de.jalrabex.app.ui.statistik.roundStatusLabel
import de.jalrabex.app.ui.statistik.selectedUpcomingMatches
import de.jalrabex.app.ui.statistik.showMatchdayPerMatch
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Rules of ui/statistik/StatistikFormat: round labels, awards, which matches show and how they group. */
class StatistikFormatTest {
    private val team = TeamDto(1, 1, "A", "A", null)
    private fun match(id: Long, kickoff: String, matchday: Int = 1) =
        MatchDto(id, id, 1, matchday, kickoff, team, team, null, null, "SCHEDULED")
    /**
     * Only honorEnabled varies here; shame stays enabled and the leaderboard stays empty.
     */
    private fun round(id: Long, matches: List<MatchDto>?, honor: Boolean = true) =
        TabletStatsRoundDto(id, "R$id", 2026, "ACTIVE", honorEnabled = honor, shameEnabled = true, leaderboard = emptyList(), upcomingMatches = matches)
    private fun stats(rounds: List<TabletStatsRoundDto>, overall: List<MatchDto>) = TabletStatsResponse(1, "Pub", rounds, overall)

    @Test
    fun roundStatusIsTranslatedAndUnknownPassesThrough() {
        // The status is trimmed and matched regardless of case.
        assertEquals("Läuft", roundStatusLabel(" active "))
        assertEquals("Beendet", roundStatusLabel("FINISHED"))
        // Unknown statuses are shown unchanged.
        assertEquals("PAUSED", roundStatusLabel("PAUSED"))
    }

    @Test
    fun awardsNeedTheRoundsFlagAndAVote() {
        val entry = LeaderboardEntryDto(1, "A", "B", "AB", "#000000", 3, 1, 1, honorCount = 2, shameCount = 1)
        // With honor enabled both labels show, honor first.
        assertEquals(listOf("Ehre × 2", "Laterne × 1"), leaderboardAwardLabels(entry, round(1, null)))
        assertEquals(listOf("Laterne × 1"), leaderboardAwardLabels(entry, round(1, null, honor = false)))
        // Zero counts give no labels.
        assertEquals(emptyList<String>(), leaderboardAwardLabels(entry.copy(honorCount = 0, shameCount = 0), round(1, null)))
    }

    @Test
    fun matchesGroupByLocalDateAndNameTheMatchdayOnlyWhenShared() {
        val berlin = ZoneId.of("Europe/Berlin")
        // In June, Berlin is UTC+2, so 21:30Z is 23:30 on the 14th. 22:30Z is 00:30 on the 15th
        // and joins the 18:00Z match on that day.
        val late = match(1, "2026-06-14T21:30:00Z", 2)
        val afterMidnight = match(2, "2026-06-14T22:30:00Z", 2)
        val sameDay = match(3, "2026-06-15T18:00:00Z", 3)
        val broken = match(4, "bald")
        val groups = groupUpcomingMatchesByDate(listOf(late, afterMidnight, sameDay, broken), berlin)
        // The unparsable kickoff gets its own group, placed last.
        assertEquals(listOf(listOf(late), listOf(afterMidnight, sameDay), listOf(broken)), groups.map { it.matches })
        assertEquals("Termin offen", groups.last().dateLabel)
        assertEquals("23:30", matchTimeLabel(late.kickoffUtc, berlin))
        assertEquals("--:--", matchTimeLabel(broken.kickoffUtc, berlin))
        // A day whose matches share one matchday names it in the title; the regex accepts the
        // weekday with or without a dot.
        assertTrue(dateGroupTitle(groups[0].dateLabel, listOf(2)).matches(Regex("So\\.? 14\\.06\\. · ST 2")))
        assertTrue(dateGroupTitle(groups[1].dateLabel, listOf(2, 3)).matches(Regex("Mo\\.? 15\\.06\\.")))
        assertFalse(showMatchdayPerMatch(listOf(2, 2)))
        // Per-match matchdays show only when a day mixes them.
        assertTrue(showMatchdayPerMatch(listOf(2, 3)))
    }

    @Test
    fun upcomingMatchesComeFromTheSelectedRoundWithFallbacks() {
        // Kickoffs fall on the 11th to the 19th for ids 1 to 9, and on the 10th for id 10.
        val own = (1L..10L).map { match(it, "2026-06-1${it % 10}T12:00:00Z") }
        val overall = listOf(match(99, "2026-07-01T12:00:00Z"))
        // At most eight matches are kept, in the given order, so the earliest match, id 10, is not
        // among them.
        assertEquals(own.take(8), selectedUpcomingMatches(stats(listOf(round(1, own)), overall), 0))
        // A round without a list falls back to the overall matches.
        assertEquals(overall, selectedUpcomingMatches(stats(listOf(round(1, null)), overall), 0))
        // Index 1 selects the second round, and its empty list stays empty with no fallback.
        assertEquals(emptyList<MatchDto>(), selectedUpcomingMatches(stats(listOf(round(1, own), round(2, emptyList())), overall), 1))
        // Without rounds, the overall list is used.
        assertEquals(overall, selectedUpcomingMatches(stats(emptyList(), overall), 0))
    }
}
