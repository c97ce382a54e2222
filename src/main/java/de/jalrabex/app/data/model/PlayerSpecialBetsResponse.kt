/*
 * Holds one round's special-bet state: enabled kinds, an optional lock time with a locked flag,
 * the teams to choose from and the placed bets.
 */
package de.jalrabex.app.data.model

import com.google.gson.annotations.SerializedName

data class PlayerSpecialBetsResponse(
    @SerializedName("round_id") val roundId: Long,
    @SerializedName("competition_id") val competitionId: Long? = null,
    @SerializedName("enabled_kinds") val enabledKinds: List<String>,
    @SerializedName("lock_at") val lockAt: String? = null,
    val locked: Boolean,
    val teams: List<TeamDto>,
    val bets: List<SpecialBetDto>
)
