/*
 * Links one player to one round through their ids, with an optional join time kept as a string.
 */
package de.jalrabex.app.data.model

import com.google.gson.annotations.SerializedName

data class AdminRoundPlayerDto(
    val id: Long = 0,
    @SerializedName("round_id") val roundId: Long = 0,
    @SerializedName("player_id") val playerId: Long = 0,
    @SerializedName("joined_at") val joinedAt: String? = null,
)
