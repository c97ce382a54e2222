/*
 * Checks PrinterSettingsStore.decode, normalized and isConfigured on plain values.
 */
package de.jalrabex.app.shell

import de.jalrabex.app.printer.PrinterSettings
import de.jalrabex.app.printer.PrinterSettingsStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Rules of printer/PrinterSettings and PrinterSettingsStore.decode. */
class PrinterSettingsTest {
    @Test
    fun decodeFillsWhatWasNeverStoredWithTheDefaults() {
        // Nulls everywhere give the defaults.
        assertEquals(PrinterSettings(), PrinterSettingsStore.decode(null, null, null, null, null, null))
        // A blank welcome text falls back to the default, while the other stored values are kept.
        assertEquals(
            PrinterSettings("10.0.0.9", "Theke", enabled = true, autoPrintPlayerCreate = false, autoPrintPinReset = false),
            PrinterSettingsStore.decode("10.0.0.9", "Theke", true, false, false, "  "),
        )
    }

    @Test
    fun normalizedTrimsAndOnlyAnEnabledPrinterWithAnAddressIsConfigured() {
        val typed = PrinterSettings(" 10.0.0.9 ", " Theke ", enabled = true, welcomeText = " Hallo ")
        assertEquals(PrinterSettings("10.0.0.9", "Theke", enabled = true, welcomeText = "Hallo"), typed.normalized())
        // An untrimmed address still counts as configured. An address of only spaces does not, and
        // neither does a disabled printer.
        assertTrue(typed.isConfigured)
        assertFalse(typed.copy(enabled = false).isConfigured)
        assertFalse(typed.copy(ipAddress = "  ").isConfigured)
    }
}
