/*
 * Carries one round's standings: a nested ruleset, honor and shame flags, and leaderboard entries.
 */
package de.jalrabex.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * The id comes under the round_id key, not id.
 */
data class RoundTableResponse(
    @SerializedName("round_id") val roundId: Long,
    val name: String,
    @SerializedName("season_year") val seasonYear: Int,
    val status: String,
    val ruleset: RuleSetDto,
    @SerializedName("honor_enabled") val honorEnabled: Boolean = true,
    @SerializedName("shame_enabled") val shameEnabled: Boolean = true,
    val leaderboard: List<LeaderboardEntryDto>,
)
