/*
 * Exercises the player's own settings sheet: changing the name and the four-digit PIN, the
 * refusals of a bad PIN change, and a phone pairing code. openSettingsAs logs in through the
 * keypad by first name and waits for the PIN section before a test acts. save(0) saves the name
 * and save(1) saves the PIN.
 */
package de.jalrabex.app.shell

import de.jalrabex.app.data.LoginResult
import de.jalrabex.app.data.PlayersResult
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test

class PlayerSettingsTest : ShellTestBase() {
    private fun openSettingsAs(firstName: String, pin: String) {
        launch()
        loginPlayer(firstName, pin)
        click("Einstellungen")
        waitForText("Deine PIN")
    }

    @Test
    fun playerChangesNameAndPin() {
        openSettingsAs("Anna", "1111")
        field("Vorname", "Annika")
        save(0)
        waitForText("Name gespeichert.")
        waitForText("Angemeldet als Annika Berger")
        // Checks the rename on the server for player 1.
        val players = (runBlocking { repository().players() } as PlayersResult.Loaded).players
        assertTrue(players.any { it.id == 1L && it.firstName == "Annika" })
        field("Aktuelle PIN", "1111")
        field("Neue PIN (4 Ziffern)", "4321")
        field("Neue PIN wiederholen", "4321")
        save(1)
        waitForText("PIN gespeichert.")
        // The new PIN logs in.
        assertTrue(runBlocking { repository().login(1, "4321") } is LoginResult.Success)
    }

    @Test
    fun pinChangeRefusesAMismatchOrAWrongCurrentPin() {
        openSettingsAs("Bernd", "2222")
        field("Aktuelle PIN", "2222")
        field("Neue PIN (4 Ziffern)", "4321")
        field("Neue PIN wiederholen", "4322")
        save(1)
        // The mismatch is reported while the current PIN is correct.
        waitForText("Die PINs stimmen nicht überein.")
        field("Aktuelle PIN", "9999")
        field("Neue PIN wiederholen", "4321")
        save(1)
        // With matching new PINs, a wrong current PIN is refused.
        waitForText("Aktuelle PIN stimmt nicht.")
        // Neither refusal changed the PIN.
        assertTrue(runBlocking { repository().login(2, "2222") } is LoginResult.Success)
    }

    @Test
    fun phonePairingShowsCodeLinkAndExpiry() {
        openSettingsAs("Carla", "3333")
        click("Code erzeugen")
        waitForText("Gültig für 10 Minuten")
        // The pairing link sits under the API base URL's handy/ path.
        assertTrue(shows("${api.baseUrl}handy/", substring = true))
    }
}
