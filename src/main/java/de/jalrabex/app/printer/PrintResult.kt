/*
 * Outcome of a print call, each carrying the printer label.
 */
package de.jalrabex.app.printer

sealed interface PrintResult {
    data class Success(val printerLabel: String) : PrintResult
    data class Failure(val printerLabel: String, val message: String) : PrintResult
}
