package de.jalrabex.app.ui.players

/**
 * Ladezustand der "Runden"-Sektion: Lade-, Geladen- und Fehlzustand.
 */
internal enum class RoundSectionState { Loading, Loaded, Error }
