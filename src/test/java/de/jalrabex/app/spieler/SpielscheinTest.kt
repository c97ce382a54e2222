/*
 * Tests two steps of the tip slip: building SpielscheinData from a round, a matchday and the
 * drafts, and formatting that data into printable lines. The fixture matchday has four matches
 * across two groups, listed out of order. The drafts hold a saved bet with joker and talk, a new
 * unsaved edit, and a saved draw whose score was edited without saving. Only saved values may
 * reach the slip.
 */
package de.jalrabex.app.spieler

import de.jalrabex.app.data.model.GroupSummaryDto
import de.jalrabex.app.data.model.RoundMatchdayResponse
import de.jalrabex.app.data.model.RoundSummaryDto
import de.jalrabex.app.data.model.StageSummaryDto
import de.jalrabex.app.printer.SlipFormatter
import de.jalrabex.app.printer.SlipLine
import de.jalrabex.app.ui.spieler.*
import java.time.LocalDateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** buildSpielscheinData and SlipFormatter.spielscheinSlip: what a tip slip holds. */
class SpielscheinTest {
    /**
     * An entry fee of 500 cents appears on the slip as "5,00 €".
     */
    private val round = RoundSummaryDto(1, "WM-Tipprunde", 2026, "ACTIVE", 1, entryFeeCents = 500)
    private val ger = team(1, "Deutschland")
    private val esp = team(2, "Spanien")
    /**
     * m1 belongs to group 2, "Gruppe B". m2 and m3 belong to group 1, "Gruppe A", and m4 has no
     * group. m3 also carries a knockout code, so its draw needs an advance team.
     */
    private val m1 = match(1, group = 2, home = ger, away = esp)
    private val m2 = match(2, group = 1)
    private val m3 = match(3, group = 1, home = esp, away = ger, code = "HF1")
    private val m4 = match(4)
    /**
     * The groups are listed B before A. Their sort-order values of 2 and 1 must still put Gruppe A
     * first.
     */
    private val matchday = RoundMatchdayResponse(
        1, 1, 2, listOf(entry(m1), entry(m2), entry(m3), entry(m4)), stage = StageSummaryDto(1, "GROUP", "Gruppenphase"),
        groups = listOf(GroupSummaryDto(2, "Gruppe B", 2), GroupSummaryDto(1, "Gruppe A", 1)),
    )
    /**
     * Draft 1 is a saved 2:1 with joker and talk. Draft 2 has no saved bet, only an edited home
     * score. Draft 3 is a saved 1:1 with advance team 1, and its home score was edited to 4
     * without saving. m4 has no draft at all.
     */
    private val drafts = mapOf(
        1L to MatchBetDraft(entry(m1, bet(1, 2, 1, joker = true, talk = "Klarer Sieg"))),
        2L to MatchBetDraft(entry(m2)).copy(home = 3, touched = true),
        3L to MatchBetDraft(entry(m3, bet(3, 1, 1, advance = 1))).copy(home = 4, touched = true),
    )

    /**
     * The print time is fixed and the code string is passed through, so the date and receipt lines
     * are exact. Only Text lines are kept.
     */
    private fun lines(data: de.jalrabex.app.printer.SpielscheinData) =
        SlipFormatter.spielscheinSlip(data, LocalDateTime.of(2026, 6, 12, 18, 5), "0A1F").lines
            .filterIsInstance<SlipLine.Text>().map { it.text }

    @Test
    fun slipDataHoldsOnlySavedTipsInTheMatchdaysSections() {
        val data = buildSpielscheinData("Zum Anstoß", round, matchday, drafts, "Anna Berger")
        // m2 and m4 drop out because they have no saved bet, which leaves one bet per group. The
        // sections follow sort order.
        assertEquals(listOf("Gruppe A", "Gruppe B"), data.sections.map { it.title })
        val (a, b) = data.sections.map { it.bets.single() }
        // Section A shows the saved 1:1 of m3, not the edited 4, and its advance team 1 resolves
        // to its team name.
        assertEquals(listOf(1, 1, "Deutschland"), listOf(a.homeTip, a.awayTip, a.advanceTeam))
        assertEquals(listOf("Deutschland", "Spanien", true, "Klarer Sieg"), listOf(b.homeTeam, b.awayTeam, b.joker, b.trashTalk))
        // The title joins the stage name with the matchday number 2 from the response.
        assertEquals("Gruppenphase · Spieltag 2", data.matchdayTitle)
        // When the round has jokers switched off, jokerCount is 0, even though a saved bet holds a
        // joker.
        assertEquals(0, buildSpielscheinData(null, round.copy(jokerEnabled = false), matchday, drafts, "Anna").jokerCount)
        // Without groups, both saved bets go into one untitled section.
        val single = buildSpielscheinData(null, round, matchday.copy(groups = null), drafts, "Anna")
        assertNull(single.sections.single().title)
        assertEquals(2, single.totalBets)
    }

    @Test
    fun slipPrintsHeaderTipsJokerFeeAndReceiptNumber() {
        val text = lines(buildSpielscheinData("Zum Anstoß", round, matchday, drafts, "Anna Berger"))
        assertEquals(listOf("ZUM ANSTOSS", "SPIELSCHEIN"), text.take(2).map { it.trim() })
        listOf(
            "Runde: WM-Tipprunde", "Spieltag: Gruppenphase · Spieltag 2", "Spieler: Anna Berger", "Gruppe A",
            "Spanien - Deutschland", "  Tipp: 1 : 1", "  Weiterkommer: Deutschland", "  Tipp: 2 : 1   [JOKER]",
            "  \"Klarer Sieg\"", "Einsatz: 5,00 €", "Gedruckt: 12.06.2026 18:05", "Beleg-Nr: 1-0A1F",
        ).forEach { assertTrue(it, it in text) }
        // The totals line is 42 characters wide, with the tip count at the start and the joker
        // count at the end.
        assertTrue(text.any { it.startsWith("Tipps gesamt: 2") && it.endsWith("Joker: 1") && it.length == 42 })
        // The unsaved edits 3 and 4 must not show up as a score on any line.
        assertFalse(text.any { "3 :" in it || "4 :" in it })
        // In a free round with no drafts, the fee line is left out and the total reads 0.
        val free = lines(buildSpielscheinData("Zum Anstoß", round.copy(entryFeeCents = 0), matchday, emptyMap(), "Anna"))
        assertFalse(free.any { it.startsWith("Einsatz") })
        assertTrue("Tipps gesamt: 0" in free.single { it.startsWith("Tipps gesamt") })
    }
}
