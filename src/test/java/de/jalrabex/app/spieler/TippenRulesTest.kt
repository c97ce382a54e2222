/*
 * Plain unit tests of the tipping rules, with no UI or server. They cover when a row or draft
 * counts as changed, laying pending outbox tips over drafts, moving the joker, and the ordering of
 * the ranking tabs. They also cover the champion and finalist check and payload parsing, the score
 * polling window and next wake-up, splitting a matchday into group sections, and knockout
 * detection. The model builders from SpielerFixtures supply all the input.
 */
package de.jalrabex.app.spieler

import de.jalrabex.app.data.model.GroupSummaryDto
import de.jalrabex.app.data.model.LeaderboardEntryDto
import de.jalrabex.app.data.model.RoundMatchdayResponse
import de.jalrabex.app.data.model.SpecialBetDto
import de.jalrabex.app.data.model.StageSummaryDto
import de.jalrabex.app.data.outbox.PendingBet
import de.jalrabex.app.data.outbox.PendingBetStatus
import de.jalrabex.app.ui.spieler.*
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules of TippenFormat, MatchBetDraft and TournamentFormat. */
class TippenRulesTest {
    @Test
    fun rowIsDirtyOnlyForChangesThatCount() {
        // Without a saved bet, an untouched 0:0 is not a change. Once it has been touched, even
        // 0:0 counts as a change.
        assertFalse(isRowDirty(0, 0, false, saved = null))
        assertTrue(isRowDirty(0, 0, false, saved = null, touched = true))
        // The saved bet is 1:1 with joker and advance team 7. Each following line changes one
        // value against it.
        val saved = bet(1, 1, 1, joker = true, advance = 7)
        assertFalse(isRowDirty(1, 1, true, saved, advanceTeamId = 7))
        assertTrue(isRowDirty(2, 1, true, saved, advanceTeamId = 7))
        assertTrue(isRowDirty(1, 1, false, saved, advanceTeamId = 7))
        // A joker difference counts for nothing when the round has jokers switched off.
        assertFalse(isRowDirty(1, 1, false, saved, advanceTeamId = 7, jokerEnabled = false))
        assertTrue(isRowDirty(1, 1, true, saved, advanceTeamId = 8))
        // An advance pick left over on a non-draw counts for nothing.
        assertFalse(isRowDirty(2, 1, false, bet(1, 2, 1), advanceTeamId = 7))
    }

    @Test
    fun draftCountsValueChangesOnlyWhileOpenAndResetsToItsSavedBet() {
        // The draft starts from a saved 2:1 with joker, so it begins clean.
        val draft = MatchBetDraft(entry(match(1), bet(1, 2, 1, joker = true)))
        assertFalse(draft.valueDirty())
        // valueDirty looks at scores and picks but ignores the joker. dirty counts the joker only
        // when jokers are enabled.
        assertFalse(draft.copy(joker = false).valueDirty())
        assertTrue(draft.copy(joker = false).dirty(jokerEnabled = true))
        assertFalse(draft.copy(joker = false).dirty(jokerEnabled = false))
        assertTrue(draft.copy(away = 2).valueDirty())
        // A locked draft never counts as value-changed, whatever its scores.
        assertFalse(draft.copy(away = 2, locked = true).valueDirty())
        // reset goes back to the saved bet, clearing touched and status along with the edits.
        assertEquals(draft, draft.copy(home = 5, joker = false, touched = true, status = "x").reset(jokerEnabled = true))
        // With jokers disabled, reset drops the saved joker.
        assertFalse(draft.reset(jokerEnabled = false).joker)
        val fresh = MatchBetDraft(entry(match(2))).copy(home = 1, advanceTeamId = 4, touched = true)
        assertTrue(fresh.valueDirty())
        // A draft with no saved bet resets to a fresh draft for the same entry.
        assertEquals(MatchBetDraft(entry(match(2))), fresh.reset(jokerEnabled = true))
    }

    @Test
    fun pendingBetsAreLaidOverOpenDraftsOnly() {
        // Every pending tip is a 3:2 in ERROR state, so an overlay shows up as that score.
        fun pending(matchId: Long, joker: Boolean = false) =
            PendingBet(1, 1, matchId, null, 3, 2, joker, null, PendingBetStatus.ERROR, 1, 0)
        val drafts = mapOf(
            1L to MatchBetDraft(entry(match(1), bet(1, 0, 0))),
            2L to MatchBetDraft(entry(match(2), locked = true)),
            3L to MatchBetDraft(entry(match(3))).copy(status = "Keine Verbindung."),
        )
        // Four cases are checked together. Pending tip 9 has no draft and is ignored. Draft 2 is
        // locked and stays as it was. Draft 3's joker is dropped because jokers are disabled.
        // Draft 1's saved 0:0 is overlaid.
        val laid = applyPendingDrafts(drafts, listOf(pending(1), pending(2), pending(3, joker = true), pending(9)), jokerEnabled = false)
        assertEquals(drafts.keys, laid.keys)
        assertEquals(drafts[2], laid[2])
        with(laid.getValue(1)) { assertEquals(listOf(3, 2), listOf(home, away)); assertTrue(valueDirty()) }
        // The overlay marks the draft touched and clears its status message.
        with(laid.getValue(3)) { assertTrue(touched); assertFalse(joker); assertNull(status) }
        // With jokers enabled, the pending joker is kept.
        assertTrue(applyPendingDrafts(drafts, listOf(pending(3, joker = true)), jokerEnabled = true).getValue(3).joker)
    }

    @Test
    fun jokerTogglesOffOnTheSameMatchAndMovesToAnother() {
        assertEquals(5L, toggleJokerSelection(null, 5))
        // Picking the joker match again clears the joker; picking another match moves it there.
        assertNull(toggleJokerSelection(5, 5))
        assertEquals(6L, toggleJokerSelection(5, 6))
        // The first joker match comes from the saved bet that carries the joker.
        assertEquals(6L, initialJokerMatchId(listOf(entry(match(5), bet(5, 1, 0)), entry(match(6), bet(6, 1, 0, joker = true)))))
    }

    @Test
    fun rankingTabsSortByTheirOwnCountThenPointsThenName() {
        // The last two values of each row are the counts the tabs sort by.
        fun row(id: Long, last: String, points: Int, bets: Int, scored: Int) =
            LeaderboardEntryDto(id, "P$id", last, "", "", points, bets, scored)
        val board = listOf(row(1, "Zander", 9, 2, 2), row(2, "Alt", 3, 5, 2), row(3, "Berg", 3, 5, 3), row(4, "alt", 3, 5, 2))
        assertEquals(board, rankingEntriesForTab(board, RankingTab.Gesamt))
        // Spieltag ranks by the last count, then by points, then by name. Row 3 has count 3 and
        // comes first. Among the rows with count 2, row 1 with 9 points leads. Rows 2 and 4 tie,
        // and their names differ only in case, so row 2 stays ahead.
        assertEquals(listOf(3L, 1L, 2L, 4L), rankingEntriesForTab(board, RankingTab.Spieltag).map { it.playerId })
        // Theke ranks by the count before the last. Rows 2, 3 and 4 share 5 and 3 points. Their
        // names "Alt", "alt" and "Berg" then come out case-insensitively, so "Berg" follows both
        // "Alt" names. Row 1, with 2, comes last.
        assertEquals(listOf(2L, 4L, 3L, 1L), rankingEntriesForTab(board, RankingTab.Theke).map { it.playerId })
    }

    @Test
    fun championMustBeOneOfTwoChosenFinalists() {
        // The message appears only when a champion and two different finalists are given and the
        // champion is not one of them.
        assertEquals("Weltmeister muss einer der Finalisten sein.", specialBetConsistencyMessage(1, listOf(2, 3)))
        assertNull(specialBetConsistencyMessage(3, listOf(2, 3)))
        assertNull(specialBetConsistencyMessage(1, listOf(2)))
        assertNull(specialBetConsistencyMessage(1, listOf(2, 2)))
        assertNull(specialBetConsistencyMessage(null, listOf(2, 3)))
    }

    @Test
    fun payloadReadersAcceptTheirShapeAndNothingElse() {
        fun special(json: String?) = SpecialBetDto(1, 1, 1, "X", json)
        assertEquals(4L, championTeamIdFromBet(special("""{"team_id":4}""")))
        // Missing, empty, broken, non-object, nested and text values all read as no champion.
        listOf(null, "", "{", "[4]", """{"team_id":{"id":4}}""", """{"team_id":"vier"}""")
            .forEach { assertNull(it, championTeamIdFromBet(special(it))) }
        // Non-numbers and repeats are skipped, and only the first two distinct ids are kept, so
        // [3,"x",3,7,9] gives 3 and 7.
        assertEquals(listOf(3L, 7L), finalistTeamIdsFromBet(special("""{"team_ids":[3,"x",3,7,9]}""")))
        assertEquals(emptyList<Long>(), finalistTeamIdsFromBet(special("not json")))
        // finalistsPayload applies the same rule when writing, so a round trip yields 3 and 7.
        assertEquals(listOf(3L, 7L), finalistTeamIdsFromBet(special(finalistsPayload(listOf(3, 3, 7, 9)).toString())))
        assertEquals(4L, championTeamIdFromBet(special(championPayload(4).toString())))
    }

    @Test
    fun scoresArePolledFromJustBeforeKickOffUntilFourHoursAfter() {
        // For a scheduled match, polling runs from two minutes before kickoff until four hours
        // after it. At 18:00, a kickoff at 18:02:00 is inside the window and one at 18:02:01 is
        // not. A kickoff at 14:00 is still inside and 13:59:59 is not.
        val now = Instant.parse("2030-06-12T18:00:00Z")
        fun at(kickoff: String, status: String = "SCHEDULED") = match(1, status = status, kickoff = kickoff)
        assertTrue(isScorePollingActive(at("2030-06-12T18:02:00Z"), now))
        assertFalse(isScorePollingActive(at("2030-06-12T18:02:01Z"), now))
        assertTrue(isScorePollingActive(at("2030-06-12T14:00:00Z"), now))
        assertFalse(isScorePollingActive(at("2030-06-12T13:59:59Z"), now))
        // A LIVE match is polled whatever its kickoff. A FINISHED match and a kickoff that cannot
        // be parsed are never polled.
        assertTrue(isScorePollingActive(at("2030-06-13T18:00:00Z", "LIVE"), now))
        assertFalse(isScorePollingActive(at("2030-06-12T18:00:00Z", "FINISHED"), now))
        assertFalse(isScorePollingActive(at("bald"), now))
        val matches = listOf(at("2030-06-12T20:00:00Z"), at("2030-06-12T19:00:00Z", "FINISHED"), at("2030-06-12T18:01:00Z"), at("2030-06-12T21:00:00Z"))
        // The wake-up time is the earliest kickoff minus two minutes among the matches not yet
        // polled. 20:00 gives 19:58, ahead of 20:58 for 21:00. The finished match and the one
        // already in its window do not count.
        assertEquals(Instant.parse("2030-06-12T19:58:00Z"), nextScoreWakeAt(matches, now))
        // When every match is already being polled, there is no next wake-up.
        assertNull(nextScoreWakeAt(listOf(at("2030-06-12T18:01:00Z")), now))
    }

    @Test
    fun matchdaySplitsIntoGroupSectionsInSortOrderWithUngroupedLast() {
        val a = GroupSummaryDto(1, "Gruppe A", 1)
        val b = GroupSummaryDto(2, "Gruppe B", 2)
        val items = listOf(entry(match(1, group = 2)), entry(match(2)), entry(match(3, group = 1)), entry(match(4, group = 2)), entry(match(5, group = 3)))
        val sections = groupMatchday(RoundMatchdayResponse(1, 1, 2, items, groups = listOf(b, a, GroupSummaryDto(9, "Gruppe C", 3))))
        // Sections follow the groups' sort order, not the order of the groups list. Gruppe C has
        // no match and gets no section. Matches without a group come last under "Weitere Spiele".
        assertEquals(listOf("Gruppe A", "Gruppe B", "Weitere Spiele"), sections.map { it.title })
        assertEquals(listOf(listOf(3L), listOf(1L, 4L), listOf(2L)), sections.map { s -> s.items.map { it.match.id } })
        // Without groups, the whole matchday becomes one Ungrouped section, in its original order.
        assertEquals(listOf(MatchdaySection.Ungrouped(items)), groupMatchday(RoundMatchdayResponse(1, 1, 2, items, groups = null)))
        assertEquals(emptyList<MatchdaySection>(), groupMatchday(RoundMatchdayResponse(1, 1, 2, emptyList())))
    }

    @Test
    fun knockoutIsTheMatchCodeOrAKnockoutStage() {
        assertTrue(isKnockoutMatch(match(1, code = "HF1"), null))
        // The stage code is trimmed and compared regardless of case, so " semi_final " counts as
        // knockout.
        assertTrue(isKnockoutMatch(match(1), StageSummaryDto(2, " semi_final ", "Halbfinale")))
        // A blank match code together with a group stage is not a knockout match.
        assertFalse(isKnockoutMatch(match(1, code = " "), StageSummaryDto(1, "GROUP", "Gruppenphase")))
        assertFalse(isKnockoutMatch(match(1, code = null), null))
    }
}
