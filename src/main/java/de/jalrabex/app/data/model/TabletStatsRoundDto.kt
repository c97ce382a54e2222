/*
 * Describes one round with its season year, status and leaderboard; the honor and shame flags
 * default to true, and upcoming matches is nullable though it defaults to empty.
 */
package de.jalrabex.app.data.model

import com.google.gson.annotations.SerializedName

data class TabletStatsRoundDto(
    val id: Long,
    val name: String,
    @SerializedName("season_year") val seasonYear: Int,
    val status: String,
    @SerializedName("honor_enabled") val honorEnabled: Boolean = true,
    @SerializedName("shame_enabled") val shameEnabled: Boolean = true,
    val leaderboard: List<LeaderboardEntryDto>,
    @SerializedName("upcoming_matches") val upcomingMatches: List<MatchDto>? = emptyList(),
)
