/*
 * Room access to pending_bets, with every query filtered by player. The key (playerId, matchId)
 * means get returns at most one row.
 */
package de.jalrabex.app.data.local

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert

@Dao
interface PendingBetDao {
    /**
     * Inserts or replaces by that key, so a new tip for the same match overwrites the earlier one.
     */
    @Upsert
    suspend fun upsert(entity: PendingBetEntity)

    @Query("SELECT * FROM pending_bets WHERE playerId = :playerId AND roundId = :roundId")
    suspend fun forRound(
        playerId: Long,
        roundId: Long,
    ): List<PendingBetEntity>

    @Query("SELECT * FROM pending_bets WHERE playerId = :playerId AND matchId = :matchId")
    suspend fun get(
        playerId: Long,
        matchId: Long,
    ): PendingBetEntity?

    @Query("DELETE FROM pending_bets WHERE playerId = :playerId AND matchId = :matchId")
    suspend fun delete(
        playerId: Long,
        matchId: Long,
    )
}
