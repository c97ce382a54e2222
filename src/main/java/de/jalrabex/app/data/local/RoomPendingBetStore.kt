/*
 * Implements PendingBetStore on top of PendingBetDao. Each call converts between the PendingBet
 * domain type and the PendingBetEntity row, and the status enum is stored as its name.
 */
package de.jalrabex.app.data.local

import de.jalrabex.app.data.outbox.PendingBet
import de.jalrabex.app.data.outbox.PendingBetStatus
import de.jalrabex.app.data.outbox.PendingBetStore

/** Room-backed [PendingBetStore]. */
class RoomPendingBetStore(
    private val dao: PendingBetDao,
) : PendingBetStore {
    override suspend fun upsert(bet: PendingBet) = dao.upsert(bet.toEntity())

    override suspend fun forRound(
        playerId: Long,
        roundId: Long,
    ): List<PendingBet> = dao.forRound(playerId, roundId).map { it.toDomain() }

    override suspend fun get(
        playerId: Long,
        matchId: Long,
    ): PendingBet? = dao.get(playerId, matchId)?.toDomain()

    /**
     * Deleting a player and match with no stored row does nothing.
     */
    override suspend fun delete(
        playerId: Long,
        matchId: Long,
    ) = dao.delete(playerId, matchId)
}

/**
 * status is saved as the enum constant's name, so renaming a constant changes how rows already on
 * disk are read back.
 */
internal fun PendingBet.toEntity() = PendingBetEntity(
    playerId = playerId,
    matchId = matchId,
    roundId = roundId,
    betId = betId,
    homeTip = homeTip,
    awayTip = awayTip,
    joker = joker,
    advanceTeamId = advanceTeamId,
    status = status.name,
    attempts = attempts,
    updatedAt = updatedAt,
)

/**
 * If the stored status text matches no constant, valueOf throws, and runCatching turns that into
 * PENDING. For example, a row saved under a renamed constant loads as PENDING instead of failing.
 */
internal fun PendingBetEntity.toDomain() = PendingBet(
    playerId = playerId,
    roundId = roundId,
    matchId = matchId,
    betId = betId,
    homeTip = homeTip,
    awayTip = awayTip,
    joker = joker,
    advanceTeamId = advanceTeamId,
    status = runCatching { PendingBetStatus.valueOf(status) }.getOrDefault(PendingBetStatus.PENDING),
    attempts = attempts,
    updatedAt = updatedAt,
)
