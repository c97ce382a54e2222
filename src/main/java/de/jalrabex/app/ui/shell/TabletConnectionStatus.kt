package de.jalrabex.app.ui.shell

/**
 * Anbindungsstatus der Tablet-Shell, jeweils mit Anzeigetext.
 */
internal enum class TabletConnectionStatus(val label: String) {
    /**
     * Shown until the first connectivity check has finished.
     */
    Unknown("Noch nicht geprüft"),
    Online("Online"),
    Offline("Offline"),
}
