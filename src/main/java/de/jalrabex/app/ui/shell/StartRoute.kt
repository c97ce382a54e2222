package de.jalrabex.app.ui.shell

/**
 * Grundentscheidung der App-Root-Navigation.
 *
 * Ein bereits gespeichertes Pairing startet direkt in der Tablet-Shell.
 * Ohne gespeichertes Pairing zeigt die App die Kopplung.
 */
internal enum class StartRoute {
    /**
     * Chosen by startRoute when no pairing is stored.
     */
    Pairing,
    Shell,
}
