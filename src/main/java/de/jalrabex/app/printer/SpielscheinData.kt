/*
 * Bundles one player's slip data, and derives its totals from the sections on each read instead of
 * storing them.
 */
package de.jalrabex.app.printer

/**
 * Vorberechnete Spielschein-Daten, nach Spieltag in Sektionen gruppiert.
 */
data class SpielscheinData(
    val tenantName: String?,
    val roundId: Long,
    val roundName: String,
    val seasonYear: Int,
    val matchdayTitle: String,
    val playerName: String,
    val entryFeeCents: Int,
    val sections: List<SpielscheinSection>,
) {
    /**
     * Two sections holding 3 and 2 bets give 5, and an empty section list gives 0.
     */
    val totalBets: Int get() = sections.sumOf { it.bets.size }
    /**
     * Counts only bets flagged as joker, across all sections.
     */
    val jokerCount: Int get() = sections.sumOf { s -> s.bets.count { it.joker } }
}
