/*
 * Checks the admin settings sheet end to end as Gabi Wirt: printer setup with discovery and test
 * prints, kiosk mode, display name and tablet PIN. openSettingsAsGabi waits for the online state
 * before the admin login, and for the kiosk section before a test acts. Each save goes through one
 * of the sheet's indexed Speichern buttons. Results are then read back from PrinterSettingsStore,
 * LockTaskStore and the repository, not only from the screen.
 */
package de.jalrabex.app.shell

import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import de.jalrabex.app.data.AdminAuthResult
import de.jalrabex.app.data.TabletAdminsResult
import de.jalrabex.app.data.device.LockTaskStore
import de.jalrabex.app.printer.PrinterSettings
import de.jalrabex.app.printer.PrinterSettingsStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AdminSettingsTest : ShellTestBase() {
    private fun openSettingsAsGabi() {
        launch()
        waitOnline()
        loginAdmin("Gabi Wirt", "12345678")
        click("Einstellungen")
        waitForText("Kiosk-Modus")
    }

    /** The sheet's switches in order: kiosk mode, printer on, print on player create, print on PIN reset. */
    private fun switch(index: Int) = compose.onAllNodes(isToggleable())[index].performScrollTo()

    @Test
    fun printerSettingsDiscoverPrintAndSave() {
        openSettingsAsGabi()
        val ip = "127.0.0.1:${printer.eposPort}"
        // The spaces around the address must be trimmed on save, as the stored ip at the end
        // shows.
        field("IP-Adresse", " $ip ")
        field("Name", "Theke")
        // These clicks turn the printer on and turn printing on player create off; the PIN-reset
        // switch stays on.
        switch(1).performClick()
        switch(2).performClick()
        field("Begrüßungstext auf dem Bon", "Prost!")
        click("Drucker suchen")
        waitForText("Eingetragener Drucker · $ip")
        // The printer's error code makes the next test print fail with the paper-out message.
        printer.errorCode = "EPTR_REC_EMPTY"
        click("Testdruck")
        waitForText("Drucker hat kein Papier mehr. Bitte Bonrolle einlegen.")
        printer.errorCode = null
        click("Testdruck")
        waitForText("Testdruck an Theke gesendet.")
        // Both test prints reached the printer, the failed one included.
        assertEquals(2, printer.eposRequests.size)
        assertTrue(printer.eposRequests[1].contains("TESTDRUCK"))
        save(0)
        waitForText("Druckereinstellungen gespeichert.")
        // save(0) stores the printer section: the trimmed address, the name, the switch states and
        // the welcome text.
        assertEquals(
            PrinterSettings(ip, "Theke", enabled = true, autoPrintPlayerCreate = false, autoPrintPinReset = true, welcomeText = "Prost!"),
            PrinterSettingsStore(context).load(),
        )
    }

    @Test
    fun kioskModeNameAndTabletPin() {
        openSettingsAsGabi()
        switch(0).performClick()
        switch(0).assertIsOn()
        // The kiosk switch is stored as soon as it is turned on, with no save.
        assertTrue(LockTaskStore(context).isEnabled())
        field("Anzeigename", "Gabi Chefin")
        save(1)
        waitForText("Name gespeichert.")
        waitForText("Angemeldet als Gabi Chefin")
        // The rename is checked on the server side for admin 1.
        val admins = (runBlocking { repository().tabletAdmins() } as TabletAdminsResult.Loaded).admins
        assertEquals("Gabi Chefin", admins.first { it.id == 1L }.displayName)
        // Changing the tablet PIN needs the account password, not the old PIN.
        field("Aktuelles Passwort", "Anstoss-Owner-1")
        field("Neue PIN (8 Ziffern)", "11223344")
        field("Neue PIN wiederholen", "11223344")
        save(2)
        waitForText("PIN gespeichert.")
        assertTrue(runBlocking { repository().adminPinLogin(1, "11223344") } is AdminAuthResult.Success)
    }
}
