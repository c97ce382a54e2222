/*
 * Holds one leaderboard row for a player, as Gson reads it from JSON, with snake_case keys mapped
 * to camelCase properties through @SerializedName.
 */
package de.jalrabex.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only honorCount and shameCount have defaults, both 0. Every other property must be given when
 * the class is built in Kotlin.
 */
data class LeaderboardEntryDto(
    @SerializedName("player_id") val playerId: Long,
    @SerializedName("first_name") val firstName: String,
    @SerializedName("last_name") val lastName: String,
    @SerializedName("avatar_initials") val avatarInitials: String,
    @SerializedName("avatar_color") val avatarColor: String,
    val points: Int,
    @SerializedName("bets_count") val betsCount: Int,
    @SerializedName("scored_count") val scoredCount: Int,
    // Anzahl der Ehre- bzw. Schande-Abstimmungen dieses Spielers, Standard 0.
    @SerializedName("honor_count") val honorCount: Int = 0,
    @SerializedName("shame_count") val shameCount: Int = 0
)
