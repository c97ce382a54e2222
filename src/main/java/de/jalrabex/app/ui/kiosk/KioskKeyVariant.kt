package de.jalrabex.app.ui.kiosk

/**
 * Key styles of the kiosk keypad.
 */
internal enum class KioskKeyVariant {
    Digit,
    Dark,
    Gold,
}
