/*
 * Tests the player list and the PIN login. It covers narrowing the list with the search field,
 * feedback for a wrong PIN, and the lockout after three wrong PINs in a row. names() reads the
 * visible first names in screen order. tryPin waits for each server answer, so every attempt is
 * counted before the next one starts.
 */
package de.jalrabex.app.spieler

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import de.jalrabex.app.AppTestBase
import org.junit.Assert.assertEquals
import org.junit.Test

class PlayerLoginTest : AppTestBase() {
    /**
     * Keeps only the known first names, in the order they appear on screen, so the lists can be
     * compared with order.
     */
    private fun names() = screenTexts().filter { it in setOf("Anna", "Bernd", "Carla", "Dieter", "Emil", "Frieda") }

    /** Types a PIN and waits until the keypad takes digits again, i.e. the server has answered. */
    private fun tryPin(pin: String) {
        typePin(pin)
        // The keypad's 9 key is found through hasClickAction. The wait ends when that key is
        // enabled again.
        await { compose.onAllNodes(hasText("9") and hasClickAction() and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun searchNarrowsTheListAndOnlyTheRightPinOpensTheSession() {
        launch()
        waitForText("Anna")
        assertEquals(listOf("Anna", "Bernd", "Carla", "Dieter", "Emil"), names())
        // Leading and trailing spaces and upper case do not stop a match. Two entries stay, one of
        // them matched beyond its first name, so the search looks past the first name.
        compose.onNode(hasSetTextAction()).performTextInput("  BER ")
        await { names() == listOf("Anna", "Bernd") }
        // A query with no match replaces the list with the empty-search message.
        compose.onNode(hasSetTextAction()).performTextReplacement("xyz")
        waitForText("Keine Treffer in der Suche.")
        // Narrowing to a single name makes the card to tap unambiguous.
        compose.onNode(hasSetTextAction()).performTextReplacement("anna")
        click("Anna")
        tryPin("1234")
        compose.onNodeWithText("PIN stimmt nicht. Bitte versuch es noch einmal.").assertExists()
        // The dots are cleared: nothing to send, and the next four digits make a whole new PIN.
        compose.onNode(hasText("OK") and hasClickAction()).assertIsNotEnabled()
        typePin("1111")
        waitForText("Wähle deine Runde")
        compose.onNodeWithText("WM-Tipprunde").assertExists()
    }

    @Test
    fun thirdWrongPinInARowShowsTheLockout() {
        launch()
        waitForText("Bernd")
        click("Bernd")
        // The first two wrong PINs only give the normal retry message.
        tryPin("0000")
        tryPin("0001")
        compose.onNodeWithText("PIN stimmt nicht. Bitte versuch es noch einmal.").assertExists()
        tryPin("0002")
        // The third wrong PIN in a row switches to the lockout message.
        compose.onNodeWithText("Zu viele Fehlversuche. Bitte kurz warten und erneut versuchen.").assertExists()
        // While locked, even the right PIN opens nothing.
        tryPin("2222")
        compose.onNodeWithText("Zu viele Fehlversuche. Bitte kurz warten und erneut versuchen.").assertExists()
    }
}
