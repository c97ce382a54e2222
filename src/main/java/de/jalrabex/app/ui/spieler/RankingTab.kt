/*
 * Ranking tabs, each carrying a display label equal to its constant name.
 */
package de.jalrabex.app.ui.spieler

enum class RankingTab(val label: String) {
    Gesamt("Gesamt"),
    Spieltag("Spieltag"),
    Theke("Theke"),
}
