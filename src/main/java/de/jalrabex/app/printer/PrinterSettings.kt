/*
 * Printer choice and auto-print options. By default printing is disabled with no address, and both
 * auto-prints are on.
 */
package de.jalrabex.app.printer

data class PrinterSettings(
    val ipAddress: String = "",
    val printerName: String = "",
    val enabled: Boolean = false,
    val autoPrintPlayerCreate: Boolean = true,
    val autoPrintPinReset: Boolean = true,
    val welcomeText: String = DEFAULT_WELCOME_TEXT
) {
    /**
     * Needs both the enabled flag and a non-blank IP; either one alone is not enough.
     */
    val isConfigured: Boolean
        get() = enabled && ipAddress.isNotBlank()

    fun normalized(): PrinterSettings = copy(
        ipAddress = ipAddress.trim(),
        printerName = printerName.trim(),
        welcomeText = welcomeText.trim()
    )

    /**
     * Falls back to the trimmed IP when the name is blank, and is empty if both are blank.
     */
    fun label(): String = printerName.trim().ifBlank { ipAddress.trim() }

    companion object {
        const val DEFAULT_WELCOME_TEXT =
            "Willkommen bei JalraBex! Such deinen Namen am Tablet aus, gib deine PIN ein und tippe deine Spiele."
    }
}
