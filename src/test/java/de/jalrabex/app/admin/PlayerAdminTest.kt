/*
 * Drives the player admin screen through creating, editing, resetting a PIN, revoking phones and
 * archiving, and checks both the screen texts and the effects behind them. Each test starts with
 * openPlayerAdmin and finds nodes by their visible German labels. Printed slips are read from
 * printer.eposRequests. Tests that print call printerOn to save the printer settings before the
 * screen opens. The seed data holds five active players and one archived one, as the tab labels
 * "Aktiv (5)" and "Archiviert (1)" show.
 */
package de.jalrabex.app.admin

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import de.jalrabex.app.data.HandyHandoffResult
import de.jalrabex.app.data.LoginResult
import de.jalrabex.app.printer.PrinterSettings
import de.jalrabex.app.printer.PrinterSettingsStore
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class PlayerAdminTest : AdminTestBase() {
    /**
     * Points the saved printer settings at the local printer's ePOS port. autoPrint sets both
     * automatic prints, on player create and on PIN reset, together.
     */
    private fun printerOn(autoPrint: Boolean = true) = PrinterSettingsStore(context).save(
        PrinterSettings(
            ipAddress = "127.0.0.1:${printer.eposPort}", enabled = true,
            autoPrintPlayerCreate = autoPrint, autoPrintPinReset = autoPrint,
        ),
    )

    /**
     * hasText also matches editable text, so a field is found by its label or by its current
     * value; editedNameIsSaved picks the last-name field by "Berger". The field is cleared first
     * so the typed text replaces the old value instead of being appended.
     */
    private fun type(field: String, text: String) =
        byId(compose.onNode(hasText(field) and hasSetTextAction()).fetchSemanticsNode())
            .apply { performTextClearance() }.performTextInput(text)

    private fun create(first: String, last: String) {
        type("Vorname", first)
        type("Nachname", last)
        click("Spieler anlegen")
    }

    /** The PIN the open reveal dialog shows, without its space. */
    private fun revealedPin(): String {
        // Matches a node whose text is two digits, a space and two digits, so a shown "12 34"
        // yields "1234".
        val spaced = SemanticsMatcher("a spaced PIN") { n ->
            n.config.getOrNull(SemanticsProperties.Text)?.any { it.text.matches(Regex("\\d\\d \\d\\d")) } == true
        }
        // Waits for the dialog to render, because the single-node lookup below fails when nothing
        // matches.
        await { compose.onAllNodes(spaced).fetchSemanticsNodes().isNotEmpty() }
        return compose.onNode(spaced).fetchSemanticsNode().config[SemanticsProperties.Text].first().text.replace(" ", "")
    }

    /**
     * Waits for at least count requests, so extra requests would still pass.
     */
    private fun waitForPrints(count: Int) = await { printer.eposRequests.size >= count }

    @Test
    fun createdPlayerGetsHisPinShownAndPrinted() {
        printerOn()
        openPlayerAdmin()
        create("Greta", "Neu")
        waitForText("PIN für Greta Neu")
        val pin = revealedPin()
        waitForPrints(1)
        // The first slip must carry the header, the full name and the same PIN the dialog shows.
        assertTrue(printer.eposRequests[0].let { "ZUM ANSTOSS" in it && "Greta Neu" in it && "PIN eingeben: $pin" in it })
        waitForText("Gedruckt auf", substring = true)
        click("Fertig")
        // The five seeded active players plus the new one.
        waitForText("Aktiv (6)")
    }

    @Test
    fun aTakenNameIsRefusedWithItsMessage() {
        openPlayerAdmin()
        create("anna", "berger")
        // The taken-name check ignores case here: "anna berger" collides with the seeded Anna
        // Berger.
        waitForText("Diesen Namen gibt es schon", substring = true)
        // The count stays at five, so the refused create added nobody.
        waitForText("Aktiv (5)")
    }

    @Test
    fun editedNameIsSaved() {
        openPlayerAdmin()
        clickInRow("Anna Berger", "Bearbeiten")
        waitForText("Spieler bearbeiten")
        type("Berger", "Neumann")
        click("Speichern")
        waitForText("Anna Neumann")
    }

    @Test
    fun resetPinUnlocksLogsInAndPrintsOnlyOnRequestWithoutAutoPrint() {
        printerOn(autoPrint = false)
        pair()
        // Three logins with "0000" for player 2 lock its PIN, which the list then marks as "PIN
        // gesperrt".
        runBlocking { repeat(3) { repository().login(2, "0000") } }
        openPlayerAdmin()
        waitForText("PIN gesperrt")
        clickInRow("Bernd Krause", "PIN zurücksetzen")
        waitForText("PIN für Bernd Krause")
        val pin = revealedPin()
        fun shown(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
        // Waits until the row is back without the lock marker, which shows the reset also unlocked
        // it.
        await { shown("Bernd Krause") && !shown("PIN gesperrt") }
        runBlocking {
            // After the reset the old PIN 2222 is refused and only the revealed PIN logs in.
            assertEquals(LoginResult.WrongPin, repository().login(2, "2222"))
            assertTrue(repository().login(2, pin) is LoginResult.Success)
        }
        click("Zugangsdaten drucken")
        waitForText("Gedruckt auf", substring = true)
        // Exactly one request: with auto-print off the reset printed nothing on its own, and only
        // the manual print did.
        assertEquals(1, printer.eposRequests.size)
    }

    @Test
    fun revokedPhonesLoseTheirPairingLink() {
        openPlayerAdmin()
        val link = runBlocking {
            // Player 1's own session requests the pairing link that the admin revokes later in
            // this test.
            val session = (repository().login(1, "1111") as LoginResult.Success).sessionToken
            (repository().handyHandoff(session) as HandyHandoffResult.Loaded).pairUrl
        }
        // Opens a fresh connection on each call, so the second call sees the server's state after
        // the revoke.
        fun status() = (URL(link).openConnection() as HttpURLConnection).responseCode
        assertEquals(200, status())
        clickInRow("Anna Berger", "Handys abmelden")
        waitForText("Handy-Kopplungen abgemeldet.")
        // The same link now answers 404.
        assertEquals(404, status())
    }

    @Test
    fun archivedPlayerMovesToTheArchiveAndBack() {
        openPlayerAdmin()
        clickInRow("Anna Berger", "Archivieren")
        // Archiving moves Anna next to the already archived Frieda Alt.
        waitForText("Archiviert (2)")
        click("Archiviert (2)")
        waitForText("Frieda Alt")
        clickInRow("Anna Berger", "Wiederherstellen")
        // Restoring puts the counts back to five active and one archived.
        waitForText("Aktiv (5)")
        waitForText("Archiviert (1)")
    }
}
