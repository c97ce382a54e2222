/*
 * Helpers the shell tests use to act as a user: tapping keypad digits, filling fields by label,
 * pressing the settings sheet's save buttons and logging in as a player or an admin. has and shows
 * check the current tree once, while waitFor and waitOnline poll through await until a match
 * appears. Both logins end by waiting for signedIn, an enabled "Einstellungen" entry, so callers
 * can open the settings right after.
 */
package de.jalrabex.app.shell

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasStateDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import de.jalrabex.app.AppTestBase

/** Drives the shell as a user does: the menu, the keypads, the settings sheet's fields. */
abstract class ShellTestBase : AppTestBase() {
    /**
     * Each digit is clicked as a button labeled with that digit.
     */
    fun typeDigits(digits: String) = digits.forEach { click(it.toString()) }

    fun has(matcher: SemanticsMatcher) = compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()

    fun shows(text: String, substring: Boolean = false) =
        compose.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()

    fun waitFor(matcher: SemanticsMatcher) = await { has(matcher) }

    fun waitOnline() = waitFor(hasStateDescription("Online"))

    /**
     * The getter builds a fresh matcher on each read.
     */
    val signedIn: SemanticsMatcher get() = hasText("Einstellungen") and isEnabled()

    /**
     * Scrolls the field into view in the sheet, then replaces its whole content.
     */
    fun field(label: String, value: String) =
        compose.onNode(hasSetTextAction() and hasText(label)).performScrollTo().performTextReplacement(value)

    /** The n-th "Speichern" button of the settings sheet, in the sheet's order. */
    fun save(index: Int) =
        compose.onAllNodes(hasText("Speichern") and hasClickAction())[index].performScrollTo().performClick()

    fun loginPlayer(firstName: String, pin: String) {
        waitForText(firstName)
        click(firstName)
        waitForText("Gib deine PIN ein")
        // No confirm button follows here; the test expects the keypad to submit the player PIN by
        // itself.
        typeDigits(pin)
        waitFor(signedIn)
    }

    fun loginAdmin(name: String, pin: String) {
        click("Admin")
        waitForText(name)
        click(name)
        waitForText("Gib deine Admin-PIN ein", substring = true)
        typeDigits(pin)
        // Unlike the player keypad, the admin PIN needs this confirm button.
        compose.onNodeWithContentDescription("Als Admin anmelden").performClick()
        waitFor(signedIn)
    }
}
