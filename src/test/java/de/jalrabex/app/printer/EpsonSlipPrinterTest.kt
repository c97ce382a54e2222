/*
 * Runs EpsonSlipPrinter against a local PrinterStandIn and checks what it sends. When an ePOS
 * endpoint answers it sends ePOS-Print XML, and otherwise ESC/POS bytes on the raw port; the tests
 * also check the PrintResult returned. The one sample document mixes a magnified, bold, centered
 * line with a rule and a feed, so every test covers each line kind. start records the running
 * printer, so stop in @After shuts it down even after a failed assertion.
 */
package de.jalrabex.app.printer

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.jalrabex.stubs.PrinterStandIn
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** Printing a slip document over ePOS-Print, its error codes and the raw ESC/POS fallback. */
@RunWith(AndroidJUnit4::class)
class EpsonSlipPrinterTest {
    private val slipPrinter = EpsonSlipPrinter(ApplicationProvider.getApplicationContext())
    private val document = SlipDocument(
        listOf(
            SlipLine.Text("Zum Anstoß & Co", SlipStyle(align = SlipAlign.CENTER, bold = true, magnifyW = 2, magnifyH = 3)),
            SlipLine.Rule('='),
            SlipLine.Feed,
        ),
    )
    private var printer: PrinterStandIn? = null

    private fun start(rawPort: Int = 0) = PrinterStandIn(rawPort = rawPort).start().also { printer = it }

    @After
    fun stop() {
        printer?.stop()
    }

    @Test
    fun documentIsSentAsEposTextElementsAndCut() = runBlocking {
        val printer = start()
        val settings = PrinterSettings(ipAddress = "127.0.0.1:${printer.eposPort}", printerName = "Theke", enabled = true)
        // The result names the printer by printerName; without a name, the later tests expect the
        // address instead.
        assertEquals(PrintResult.Success("Theke"), slipPrinter.printDocument(settings, document))
        val body = printer.eposRequests.single()
        // Bold becomes em and the magnification becomes width and height. The & is escaped as
        // &amp;, and the line ends in the escaped newline &#10;.
        assertTrue(body, "<text align=\"center\" em=\"true\" width=\"2\" height=\"3\">Zum Anstoß &amp; Co&#10;</text>" in body)
        // A rule repeats its character across the line, 42 times here.
        assertTrue(body, "=".repeat(42) in body)
        assertTrue(body, body.contains("<feed/>") && body.endsWith("<cut type=\"feed\"/></epos-print></s:Body></s:Envelope>"))
    }

    @Test
    fun printerErrorCodesBecomeMessagesAndAMissingAddressIsRefused() = runBlocking {
        val printer = start().apply { errorCode = "EPTR_REC_EMPTY" }
        val result = slipPrinter.printDocument(PrinterSettings(ipAddress = "127.0.0.1:${printer.eposPort}"), document)
        // The ePOS error code maps to a German paper-out message, and the failure carries the
        // address because no name is set.
        assertEquals(PrintResult.Failure("127.0.0.1:${printer.eposPort}", "Drucker hat kein Papier mehr. Bitte Bonrolle einlegen."), result)
        // Empty settings fail with an empty label and a request to pick a printer.
        assertEquals(PrintResult.Failure("", "Bitte Drucker wählen"), slipPrinter.printDocument(PrinterSettings(), document))
    }

    @Test
    fun withoutEposTheSlipGoesRawAsAsciiEscPos() = runBlocking {
        val printer = start(rawPort = 9100)
        // With a bare address and the raw port open at 9100, the job is expected to go out raw and
        // succeed.
        assertEquals(PrintResult.Success("127.0.0.1"), slipPrinter.printDocument(PrinterSettings(ipAddress = "127.0.0.1"), document))
        // The stand-in keeps the job once the app has closed the connection.
        repeat(50) { if (printer.rawJobs.isEmpty()) Thread.sleep(100) }
        val bytes = printer.rawJobs.single()
        val text = bytes.toString(Charsets.US_ASCII)
        // ESC @ opens the job.
        assertEquals(listOf<Byte>(0x1B, 0x40), bytes.take(2))
        // The text is ASCII, so ß arrives as ss.
        assertTrue(text, "Zum Anstoss & Co\n" in text)
        // GS ! 0x12 sets double width and triple height, because each nibble holds a factor minus
        // one.
        assertTrue("double width, triple height", byteArrayOf(0x1D, 0x21, 0x12).toList() in bytes.toList().windowed(3))
        // GS V 1 ends the job with a cut.
        assertEquals(listOf<Byte>(0x1D, 0x56, 0x01), bytes.takeLast(3))
    }
}
