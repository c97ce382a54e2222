/*
 * Gson request body that updates a round bet with both score tips, a joker flag, optional trash
 * talk and an optional advance team id.
 */
package de.jalrabex.app.data.model

import com.google.gson.annotations.SerializedName

data class UpdateRoundBetRequest(
    @SerializedName("home_tip")
    val homeTip: Int,
    @SerializedName("away_tip")
    val awayTip: Int,
    val joker: Boolean,
    @SerializedName("trash_talk")
    val trashTalk: String? = "",
    @SerializedName("advance_team_id")
    val advanceTeamId: Long? = null,
)
