/*
 * Merges the configured printer IP with the results of a network discovery into one list. It
 * writes that list, an empty-result flag and a status message into the caller's Compose states,
 * then clears the discovering flag. The configured entry always comes first, and discovery hits
 * with the same IP are dropped.
 */
package de.jalrabex.app.ui.shell

import androidx.compose.runtime.MutableState
import de.jalrabex.app.printer.DiscoveredPrinter
import de.jalrabex.app.printer.SlipPrinter

internal suspend fun discoverPrinters(
    printer: SlipPrinter,
    ipAddress: MutableState<String>,
    printerName: MutableState<String>,
    printerEnabled: MutableState<Boolean>,
    autoPrintPlayerCreate: MutableState<Boolean>,
    autoPrintPinReset: MutableState<Boolean>,
    welcomeText: MutableState<String>,
    discovered: MutableState<List<DiscoveredPrinter>>,
    danger: MutableState<Boolean>,
    message: MutableState<String>,
    discovering: MutableState<Boolean>,
) {
    val configuredIp = currentSettings(ipAddress, printerName, printerEnabled, autoPrintPlayerCreate, autoPrintPinReset, welcomeText).ipAddress
    val discoveredResults = printer.discover()

    val results = buildList {
        if (configuredIp.isNotBlank()) add(DiscoveredPrinter("Eingetragener Drucker", configuredIp))
        // For example, a configured IP X with discovery hits X and Y gives two entries: the
        // labelled X first, then Y.
        addAll(discoveredResults.filterNot { it.ipAddress == configuredIp })
    }

    discovered.value = results
    danger.value = results.isEmpty()
    message.value = if (results.isEmpty()) {
        "Kein Drucker gefunden. Bitte IP-Adresse manuell eintragen."
    } else {
        "Gefunden: ${results.size}. Treffer antippen übernimmt die IP."
    }
    discovering.value = false
}
