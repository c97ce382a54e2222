package de.jalrabex.app.data.outbox

/**
 * Ergebnis eines Outbox-Flush-Laufs.
 */
data class FlushSummary(
    val sent: Int = 0,
    val failed: Int = 0,
    val dropped: Int = 0,
    val skipped: Int = 0,
)
