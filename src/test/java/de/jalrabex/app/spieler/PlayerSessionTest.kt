/*
 * Covers what happens after a PIN login: a player without an active round, a failed load of the
 * rounds with a retry, and a session that has expired on the server. Moving serverTimeOffset makes
 * the session run out without any real waiting.
 */
package de.jalrabex.app.spieler

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import de.jalrabex.app.AppTestBase
import java.time.Duration
import org.junit.Test

class PlayerSessionTest : AppTestBase() {
    @Test
    fun playerInNoRoundIsToldSo() {
        launch()
        logIn("Emil", "5555")
        waitForText("Du spielst gerade in keiner aktiven Runde. Frag an der Theke.")
    }

    @Test
    fun unreachableServerOffersARetryThatLoadsTheRounds() {
        launch()
        logIn("Anna", "1111")
        waitForText("Wähle deine Runde")
        // The server stops only after the rounds have loaded, so only the next load fails.
        api.stop()
        // Leaving the page and coming back loads the session again.
        click("Statistik")
        // Waiting until the round list is gone ensures the page has really been left, so coming
        // back starts a fresh load.
        await { compose.onAllNodesWithText("Wähle deine Runde").fetchSemanticsNodes().isEmpty() }
        click("Tippen")
        waitForText("Deine Runden konnten nicht geladen werden.")
        api.start()
        click("Erneut versuchen")
        waitForText("WM-Tipprunde")
    }

    @Test
    fun expiredSessionEndsAndReturnsToThePlayerList() {
        launch()
        logIn("Anna", "1111")
        waitForText("Wähle deine Runde")
        // Moving the server clock 31 minutes ahead makes the next request find the session
        // expired. Opening a round then sends the player back to the list.
        serverTimeOffset = Duration.ofMinutes(31)
        click("WM-Tipprunde")
        waitForText("Wähle deinen Namen. Danach gibst du deine PIN ein.")
        compose.onNodeWithText("Wähle deine Runde").assertDoesNotExist()
    }
}
