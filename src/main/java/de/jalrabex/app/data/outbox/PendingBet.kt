package de.jalrabex.app.data.outbox

/**
 * Ein lokal gespeicherter, noch nicht bestätigter Tipp.
 */
data class PendingBet(
    val playerId: Long,
    val roundId: Long,
    val matchId: Long,
    /** Server-ID des Tipps, falls bekannt; sonst null. */
    val betId: Long?,
    val homeTip: Int,
    val awayTip: Int,
    val joker: Boolean,
    val advanceTeamId: Long?,
    val status: PendingBetStatus,
    /** Anzahl der bisherigen Sendeversuche. */
    val attempts: Int,
    /** Zeitpunkt der letzten Änderung. */
    val updatedAt: Long,
) {
    /** True, wenn betId, Tipps, Joker und Weiterkommer-Team mit den übergebenen Werten übereinstimmen. */
    fun hasSameValues(
        betId: Long?,
        homeTip: Int,
        awayTip: Int,
        joker: Boolean,
        advanceTeamId: Long?,
    ): Boolean =
        this.betId == betId &&
            this.homeTip == homeTip &&
            this.awayTip == awayTip &&
            this.joker == joker &&
            this.advanceTeamId == advanceTeamId
}
