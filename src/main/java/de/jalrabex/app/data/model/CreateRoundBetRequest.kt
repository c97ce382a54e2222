/*
 * Request body Gson serializes when betting on one match, writing snake_case keys.
 */
package de.jalrabex.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * trashTalk defaults to empty text but is nullable, unlike the reply's field.
 */
data class CreateRoundBetRequest(
    @SerializedName("match_id") val matchId: Long,
    @SerializedName("home_tip") val homeTip: Int,
    @SerializedName("away_tip") val awayTip: Int,
    val joker: Boolean,
    @SerializedName("trash_talk") val trashTalk: String? = "",
    @SerializedName("advance_team_id") val advanceTeamId: Long? = null,
)
