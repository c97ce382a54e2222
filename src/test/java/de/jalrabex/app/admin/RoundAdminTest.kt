/*
 * Walks the round admin screens reached through the player admin's "Runden" tab: the round list
 * with its status labels, a round's roster, adding and removing players, and activation. openRound
 * waits for the "In der Runde (" header before a test acts. This means the row buttons clicked
 * afterwards belong to the opened round. The last test changes the roster through the repository
 * under a second admin's session. It then checks how the screen reacts to data that changed
 * elsewhere.
 */
package de.jalrabex.app.admin

import androidx.compose.ui.test.hasText
import de.jalrabex.app.data.AdminAuthResult
import de.jalrabex.app.data.RoundMutationResult
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class RoundAdminTest : AdminTestBase() {
    private fun openRound(name: String) {
        openPlayerAdmin()
        click("Runden")
        waitForText(name)
        click(name)
        waitForText("In der Runde (", substring = true)
    }

    /**
     * Checks once, without waiting, whether the activate button is present; callers use it right
     * after a count has settled.
     */
    private fun activateButtonShown() =
        compose.onAllNodes(hasText("Runde aktivieren")).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun roundListAndTheActiveRoundsRoster() {
        openPlayerAdmin()
        click("Runden")
        waitForText("Eröffnungs-Runde")
        val texts = screenTexts()
        // The list shows one status label per state, plus the season.
        assertTrue(texts.containsAll(listOf("Aktiv", "Entwurf", "Beendet", "Saison 2026")))
        click("WM-Tipprunde")
        waitForText("In der Runde (4)")
        // Emil is the only active player outside the round; the archived Frieda is offered nowhere.
        val shown = listOf("Anna Berger", "Bernd Krause", "Carla Schmidt", "Dieter Vogel", "Weitere Spieler (1)", "Emil Wagner")
        // The comparison checks order as well: the roster first, then the "Weitere Spieler" header
        // and the one player outside the round.
        assertEquals(shown, screenTexts().filter { it in shown || it == "Frieda Alt" })
    }

    @Test
    fun draftRoundTakesAndLosesPlayersAndIsActivated() {
        openRound("Frühschoppen-Runde")
        waitForText("In der Runde (0)")
        // An empty draft offers no activation.
        assertTrue(!activateButtonShown())
        clickInRow("Anna Berger", "Hinzufügen")
        waitForText("In der Runde (1)")
        clickInRow("Bernd Krause", "Hinzufügen")
        waitForText("In der Runde (2)")
        clickInRow("Anna Berger", "Entfernen")
        waitForText("In der Runde (1)")
        click("Runde aktivieren")
        waitForText("Aktiv")
        // Once the round is active, the activate button is gone.
        assertTrue(!activateButtonShown())
    }

    @Test
    fun activationWithoutPlayersShowsItsMessage() {
        openRound("Frühschoppen-Runde")
        clickInRow("Anna Berger", "Hinzufügen")
        waitForText("In der Runde (1)")
        // Another admin takes the player out behind this screen's back.
        runBlocking {
            val token = (repository().adminPinLogin(2, "87654321") as AdminAuthResult.Success).session.accessToken
            assertEquals(RoundMutationResult.Saved, repository().adminRemoveRoundPlayer(token, 2, 1))
        }
        click("Runde aktivieren")
        waitForText("Zum Aktivieren muss mindestens ein Spieler zugeordnet sein.")
        // The refused activation reloads the roster, so the count drops to zero and the round
        // stays a draft.
        waitForText("In der Runde (0)")
        assertTrue(screenTexts().contains("Entwurf"))
    }
}
