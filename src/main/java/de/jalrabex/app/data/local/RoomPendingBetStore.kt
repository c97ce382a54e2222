package de.jalrabex.app.data.local

import de.jalrabex.app.data.outbox.PendingBet
import de.jalrabex.app.data.outbox.PendingBetStore

/** Room-backed [PendingBetStore]. */
class RoomPendingBetStore(
    private val dao: PendingBetDao,
) : PendingBetStore {
    /**
     * Stores the domain bet as an entity, so upserts follow the table's playerId and matchId key.
     */
    override suspend fun upsert(bet: PendingBet) = dao.upsert(bet.toEntity())

    override suspend fun forRound(
        playerId: Long,
        roundId: Long,
    ): List<PendingBet> = dao.forRound(playerId, roundId).map { it.toDomain() }

    override suspend fun get(
        playerId: Long,
        matchId: Long,
    ): PendingBet? = dao.get(playerId, matchId)?.toDomain()

    override suspend fun delete(
        playerId: Long,
        matchId: Long,
    ) = dao.delete(playerId, matchId)
}
