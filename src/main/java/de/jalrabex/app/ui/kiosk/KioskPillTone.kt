/*
 * Five tones a kiosk pill can take, from neutral to danger.
 */
package de.jalrabex.app.ui.kiosk

enum class KioskPillTone {
    Neutral,
    Success,
    Warning,
    Danger,
    Blue,
}
