package de.jalrabex.app.printer

/**
 * Outcome of a print job; Failure always carries a user-facing message.
 */
sealed interface PrintResult {
    data object Success : PrintResult
    /**
     * The error may be null when failure had no thrown cause.
     */
    data class Failure(val error: Throwable?, val message: String) : PrintResult
}
