package de.jalrabex.app.data.outbox

/** Store for pending bets of the outbox. */
interface PendingBetStore {
    /**
     * Keyed by player and match, so a player holds at most one pending bet per match.
     */
    suspend fun get(playerId: Long, matchId: Long): PendingBet?
    suspend fun upsert(bet: PendingBet)
    suspend fun delete(playerId: Long, matchId: Long)
    suspend fun forRound(playerId: Long, roundId: Long): List<PendingBet>
}
