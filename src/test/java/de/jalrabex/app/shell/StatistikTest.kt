/*
 * Drives the Statistik page of the tablet shell against the test API server and checks the round
 * leaderboard, the upcoming matches grouped under date headings, switching to a finished round,
 * and a retry after a failed load. The init block shifts the server clock to a fixed morning, so
 * the expected date headings can be computed from `day` with dateTitle.
 */
package de.jalrabex.app.shell

import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class StatistikTest : ShellTestBase() {
    private val zone = ZoneId.systemDefault()
    /**
     * Tomorrow in the system zone is the base for every expected date heading, so the headings
     * never depend on the hour the tests run.
     */
    private val day: LocalDate = LocalDate.now(zone).plusDays(1)

    /**
     * Runs after `zone` and `day` are set, because Kotlin initialises properties and init blocks
     * in declaration order. The offset is the gap between now and 08:00 of `day`, so the server
     * sees that moment as its present.
     */
    init {
        // The stand-in's matches count from its start: start it at 08:00 of a fixed day.
        serverTimeOffset = Duration.between(Instant.now(), day.atTime(8, 0).atZone(zone).toInstant())
    }

    /**
     * Builds the expected heading for a match day. For example, dateTitle(0, 2) is the German
     * short weekday and "dd.MM." of `day`, followed by " · ST 2".
     */
    private fun dateTitle(plusDays: Long, matchday: Int) =
        "${day.plusDays(plusDays).format(DateTimeFormatter.ofPattern("EEE dd.MM.", Locale.GERMAN))} · ST $matchday"

    @Test
    fun leaderboardPerRoundWithAwardsAndUpcomingMatchesByDate() {
        launch()
        click("Statistik")
        waitForText("Bernd Krause")
        val texts = screenTexts()
        // Rank, initials, name, awards, points per row; awards only where the round has votes.
        assertEquals(
            listOf(
                "1.", "BK", "Bernd Krause", "12 Pkt", "2.", "CS", "Carla Schmidt", "Ehre × 2", "12 Pkt",
                "3.", "AB", "Anna Berger", "6 Pkt", "4.", "DV", "Dieter Vogel", "Laterne × 1", "0 Pkt",
            ),
            texts.subList(texts.indexOf("Rangliste") + 1, texts.indexOf("Nächste Spiele")),
        )
        // Only date headings contain the " · ST " separator. The expected list puts matchday 2 on
        // days 0 and 1, matchday 3 on day 3 and matchday 4 on day 6, all counted from `day`.
        val titles = texts.filter { it.contains(" · ST ") }
        assertEquals(listOf(dateTitle(0, 2), dateTitle(1, 2), dateTitle(3, 3), dateTitle(6, 4)), titles)
        // The first text after the first heading is its kickoff time: 10:00, two hours after the
        // server's 08:00.
        assertEquals("10:00", texts[texts.indexOf(dateTitle(0, 2)) + 1])
        // Picking the finished round swaps both panels. That round has its own players and points
        // and nothing upcoming.
        click("Eröffnungs-Runde · Beendet")
        waitForText("Frieda Alt")
        assertTrue(shows("Keine anstehenden Spiele."))
        assertTrue(shows("8 Pkt"))
    }

    @Test
    fun failedLoadOffersARetry() {
        // The device is paired while the server is still up. The server is then stopped, so the
        // page's first load fails.
        pair()
        api.stop()
        launch(paired = false)
        click("Statistik")
        waitForText("Statistik konnte nicht geladen werden.")
        api.start()
        click("Erneut versuchen")
        waitForText("Bernd Krause")
        // After a successful retry, the error text is gone and does not stay next to the loaded
        // leaderboard.
        assertTrue(!shows("Statistik konnte nicht geladen werden."))
    }
}
