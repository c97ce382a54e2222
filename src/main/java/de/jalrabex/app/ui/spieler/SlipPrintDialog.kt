/*
 * Prints a player's slip and turns the outcome into a title and message, which the composable of
 * the same name shows in a dialog with one OK button. printSpielschein only formats and sends a
 * slip once the loaded settings are configured, and every outcome, including a thrown printer
 * error, ends as a SlipPrintDialog value; only coroutine cancellation still propagates.
 */
package de.jalrabex.app.ui.spieler

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import de.jalrabex.app.printer.PrintResult
import de.jalrabex.app.printer.PrinterErrorMessage
import de.jalrabex.app.printer.PrinterSettingsStore
import de.jalrabex.app.printer.SlipFormatter
import de.jalrabex.app.printer.SlipPrinter
import de.jalrabex.app.printer.SpielscheinData
import de.jalrabex.app.ui.kiosk.KioskColors
import java.time.LocalDateTime
import kotlinx.coroutines.CancellationException

/** Was der Spielschein-Dialog nach einem Druckversuch zeigt. */
data class SlipPrintDialog(val title: String, val message: String)

/**
 * Druckt den Spielschein auf dem eingerichteten Bondrucker. Ohne eingerichteten Drucker wird
 * nichts gesendet; ein Fehler beim Senden wird als Druckerhinweis beschrieben.
 */
internal suspend fun printSpielschein(
    printerStore: PrinterSettingsStore,
    printer: SlipPrinter,
    data: SpielscheinData,
): SlipPrintDialog {
    val settings = printerStore.load()
    if (!settings.isConfigured) {
        return SlipPrintDialog("Kein Drucker eingerichtet", "Der Bondrucker ist noch nicht eingerichtet. Frag an der Theke.")
    }
    val result = try {
        // The timestamp and receipt suffix are made on each call, so a reprint carries new ones.
        printer.printDocument(
            settings,
            SlipFormatter.spielscheinSlip(data, LocalDateTime.now(), SlipFormatter.randomReceiptSuffix()),
        )
    } catch (e: CancellationException) {
        // CancellationException extends Exception, so it has to be caught and rethrown before the
        // general catch, or a cancelled print would show as a failed one.
        throw e
    } catch (e: Exception) {
        PrintResult.Failure(settings.label(), PrinterErrorMessage.toPrinterUiMessage(e, "Drucken hat nicht geklappt. Bitte erneut versuchen."))
    }
    /**
     * This when is an expression with no else, so it compiles only while Success and Failure cover
     * every PrintResult; a new result type needs a branch here.
     */
    return when (result) {
        is PrintResult.Success -> SlipPrintDialog("Spielschein gedruckt", "Dein Spielschein kommt aus dem Drucker ${result.printerLabel}.")
        is PrintResult.Failure -> SlipPrintDialog("Drucken fehlgeschlagen", result.message)
    }
}

@Composable
fun SlipPrintDialog(
    dialog: SlipPrintDialog,
    onDismiss: () -> Unit,
) {
    // Both the OK button and a dismiss request call onDismiss, so the caller clears the dialog
    // either way.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = onDismiss,
                colors = ButtonDefaults.textButtonColors(contentColor = KioskColors.gold),
            ) {
                Text("OK")
            }
        },
        title = { Text(dialog.title) },
        text = { Text(dialog.message) },
        containerColor = KioskColors.panelNavy,
        titleContentColor = Color.White,
        textContentColor = KioskColors.muted,
    )
}
