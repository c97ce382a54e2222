package de.jalrabex.app.data.local

import de.jalrabex.app.data.outbox.PendingBet
import de.jalrabex.app.data.outbox.PendingBetStatus

/**
 * Stores status by enum name, so renaming a PendingBetStatus constant changes what is written and
 * what older rows can be read back as.
 */
private fun PendingBet.toEntity() = PendingBetEntity(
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
 * An unknown stored status string falls back to PENDING instead of throwing, so such a row is
 * treated as still pending.
 */
private fun PendingBetEntity.toDomain() = PendingBet(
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
