/*
 * Prints a tip slip from an open round through the printer double on its ePOS port. A paper-out
 * error comes first, then a successful print. The text of the slip sent last is checked: saved
 * tips appear, unsaved edits do not.
 */
package de.jalrabex.app.spieler

import de.jalrabex.app.AppTestBase
import de.jalrabex.app.printer.PrinterSettings
import de.jalrabex.app.printer.PrinterSettingsStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SlipPrintTest : AppTestBase() {
    @Test
    fun tipSlipWithTheSavedTipsReachesTheConfiguredPrinter() {
        // The settings are saved before launch, pointing at the local ePOS port and enabled, so
        // the app finds the printer from the start.
        PrinterSettingsStore(context).save(PrinterSettings(ipAddress = "127.0.0.1:${printer.eposPort}", enabled = true))
        launch()
        openRound()
        // Anna's saved tip on the live match can be printed straight away.
        printer.errorCode = "EPTR_REC_EMPTY"
        click("Spielschein drucken")
        waitForText("Drucker hat kein Papier mehr. Bitte Bonrolle einlegen.")
        click("OK")
        printer.errorCode = null
        tapIn("Japan", PLUS) // not saved, so not on the slip
        click("Spielschein drucken")
        waitForText("Spielschein gedruckt")
        // Two requests arrive: the failed one and the successful one. The last one holds the
        // printed slip.
        assertEquals(2, printer.eposRequests.size)
        val slip = printer.eposRequests.last()
        listOf("ZUM ANSTOSS", "Spieler: Anna Berger", "Tipp: 1 : 0", "Heimsieg, was sonst!", "Einsatz: 5,00 €")
            .forEach { assertTrue(it, it in slip) }
        assertFalse("Japan" in slip)
    }
}
