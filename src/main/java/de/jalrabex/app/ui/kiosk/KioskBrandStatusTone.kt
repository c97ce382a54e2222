/*
 * Three tones for a kiosk brand status indicator: neutral, online and offline.
 */
package de.jalrabex.app.ui.kiosk

enum class KioskBrandStatusTone {
    Neutral,
    Online,
    Offline,
}
