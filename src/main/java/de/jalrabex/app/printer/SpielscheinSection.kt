package de.jalrabex.app.printer

/** Eine Spieltag-Gruppe, z.B. „— Spieltag 11 —" mit allen Tipps. */
data class SpielscheinSection(
    /** Nullable fuer Sektionen ohne eigenen Titel. */
    val title: String?,
    val bets: List<SpielscheinBet>,
)
