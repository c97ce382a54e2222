package de.jalrabex.app.data.local

import androidx.room.Entity

/** Persisted pending tips, keyed by player and match. */
@Entity(tableName = "pending_bets", primaryKeys = ["playerId", "matchId"])
data class PendingBetEntity(
    val playerId: Long,
    val matchId: Long,
    val roundId: Long,
    val betId: Long?,
    val homeTip: Int,
    val awayTip: Int,
    val joker: Boolean,
    val advanceTeamId: Long?,
    val status: String,
    val attempts: Int,
    val updatedAt: Long,
)
