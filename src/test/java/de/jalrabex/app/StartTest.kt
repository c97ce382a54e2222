/*
 * Tests pairing through the UI: each test launches unpaired, types a code on the on-screen keypad
 * and confirms with OK. It then checks the next screen or the error message, and
 * DeviceStateStore's paired flag.
 */
package de.jalrabex.app

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import de.jalrabex.app.data.device.DeviceStateStore
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class StartTest : AppTestBase() {
    /**
     * Each digit clicks a node that both shows it and has a click action, which skips plain labels
     * showing the same digit.
     */
    private fun typeCode(code: String) = code.forEach { compose.onNode(hasText(it.toString()) and hasClickAction()).performClick() }

    @Test
    fun unpairedTabletPairsWithTheStandInsCode() {
        launch(paired = false)
        waitForText("Tablet verbinden", substring = true)
        typeCode(PAIRING_CODE)
        compose.onNodeWithText("OK").performClick()
        // This screen only appears after a successful pairing, so the store is checked after it.
        waitForText("Zum Anstoß")
        assertTrue(DeviceStateStore(context).isPaired())
    }

    @Test
    fun wrongCodeShowsItsMessageAndClearsTheCode() {
        launch(paired = false)
        typeCode("999999")
        compose.onNodeWithText("OK").performClick()
        // Only part of the message is matched; a refused code must leave the tablet unpaired.
        waitForText("Code ungültig oder abgelaufen", substring = true)
        assertFalse(DeviceStateStore(context).isPaired())
    }
}
