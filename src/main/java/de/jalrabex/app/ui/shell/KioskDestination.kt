/*
 * Defines the three shell destinations, each with its displayed label.
 */
package de.jalrabex.app.ui.shell

internal enum class KioskDestination(val label: String) {
    Statistik("Statistik"),
    /**
     * The label here differs from the entry name.
     */
    Spieler("Tippen"),
    Admin("Admin"),
}
