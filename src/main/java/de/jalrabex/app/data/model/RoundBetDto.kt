/*
 * Holds one placed score tip for a match, with a joker flag, optional trash talk and an optional
 * advancing team id.
 */
package de.jalrabex.app.data.model

import com.google.gson.annotations.SerializedName

data class RoundBetDto(
    val id: Long,
    @SerializedName("match_id") val matchId: Long,
    @SerializedName("home_tip") val homeTip: Int,
    @SerializedName("away_tip") val awayTip: Int,
    val joker: Boolean,
    @SerializedName("trash_talk") val trashTalk: String = "",
    @SerializedName("advance_team_id") val advanceTeamId: Long? = null
)
