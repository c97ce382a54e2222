package de.jalrabex.app.data.local

import androidx.room.Entity

/** Cached match row. */
@Entity(tableName = "cached_matches", primaryKeys = ["id"])
data class CachedMatchEntity(
    val id: Long,
    val matchday: Int,
    val kickoffUtc: String,
    val homeName: String,
    val awayName: String,
    val status: String,
)
