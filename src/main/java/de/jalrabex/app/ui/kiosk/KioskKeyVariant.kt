package de.jalrabex.app.ui.kiosk

/**
 * Private, so only code in this file can use these key styles.
 */
private enum class KioskKeyVariant {
    Digit,
    Dark,
    Gold,
}
