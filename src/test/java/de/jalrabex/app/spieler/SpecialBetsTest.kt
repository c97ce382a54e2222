/*
 * Picks a champion and two finalists with the pickers, checks the consistency message while they
 * disagree, and saves. The saved bets are then read back through the repository with a fresh
 * login, which compares the stored payloads with what the UI sent.
 */
package de.jalrabex.app.spieler

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import de.jalrabex.app.AppTestBase
import de.jalrabex.app.data.LoginResult
import de.jalrabex.app.data.SpecialBetsResult
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class SpecialBetsTest : AppTestBase() {
    /**
     * Takes the nth clickable "Auswählen" node and scrolls it into view before clicking, because
     * later pickers may be off-screen.
     */
    private fun openPicker(nth: Int) = compose.onAllNodes(hasText("Auswählen") and hasClickAction())[nth].performScrollTo().performClick()

    @Test
    fun championAndFinalistsArePickedCheckedAndSaved() {
        launch()
        openRound()
        waitForText("Spezialtipps speichern")
        openPicker(0)
        click("Deutschland")
        openPicker(1)
        click("Spanien")
        click("Marokko")
        // The champion chosen first is missing from the two finalists picked so far, so the
        // message appears.
        waitForText("Weltmeister muss einer der Finalisten sein.")
        // A third finalist replaces the first one picked.
        click("Deutschland")
        compose.onNodeWithText("Weltmeister muss einer der Finalisten sein.").assertDoesNotExist()
        click("Spezialtipps speichern")
        waitForText("Spezialtipp gespeichert.")
        // A new login through the repository gives the test a session token of its own for the
        // read-back.
        val token = (runBlocking { repository().login(1, "1111") } as LoginResult.Success).sessionToken
        val saved = (runBlocking { repository().specialBets(token, 1) } as SpecialBetsResult.Loaded).specialBets.bets
        // Each saved bet is keyed by its kind. The champion is stored as a single team_id and the
        // finalists as a team_ids array.
        assertEquals(mapOf("CHAMPION" to """{"team_id":1}""", "FINALISTS" to """{"team_ids":[7,1]}"""), saved.associate { it.kind to it.payloadJson })
    }
}
