/*
 * Checks the ranking page of a round. Its three tabs each order the table in their own way, and a
 * panel below lists the rows around the signed-in player. A failed load with a retry is covered
 * too.
 */
package de.jalrabex.app.spieler

import de.jalrabex.app.AppTestBase
import org.junit.Assert.assertEquals
import org.junit.Test

class RankingTest : AppTestBase() {
    /**
     * The signed-in player's row carries a suffix, so that name is listed with it.
     */
    private val names = setOf("Anna Berger (du)", "Bernd Krause", "Carla Schmidt", "Dieter Vogel")

    /** Names in screen order: the table's four rows, then the rivalry panel's rows around the player. */
    private fun rows() = screenTexts().filter { it in names }.map { it.substringBefore(' ') }

    @Test
    fun tabsOrderTheStandInsTableAndThePanelShowsThePlayersNeighbours() {
        launch()
        openRound()
        click("Rangliste →")
        waitForText("Platz 3 von 4")
        waitForText("Dein Abstand")
        // The first four entries are the table. The last three are the panel: the player's row
        // with one row above and one below, matching "Platz 3 von 4".
        assertEquals(listOf("Bernd", "Carla", "Anna", "Dieter", "Carla", "Anna", "Dieter"), rows())
        click("Spieltag")
        waitForText("Dein Spieltag")
        assertEquals(listOf("Carla", "Bernd", "Anna", "Dieter", "Bernd", "Anna", "Dieter"), rows())
        click("Theke")
        waitForText("Platz 2 von 4")
        // On this tab the player ranks second, so the panel shows the rows at places 1 to 3.
        assertEquals(listOf("Bernd", "Anna", "Carla", "Dieter", "Bernd", "Anna", "Carla"), rows())
    }

    @Test
    fun failedLoadOffersARetry() {
        launch()
        openRound()
        api.stop()
        click("Rangliste →")
        waitForText("Rangliste konnte nicht geladen werden.")
        api.start()
        click("Erneut versuchen")
        waitForText("Platz 3 von 4")
    }
}
