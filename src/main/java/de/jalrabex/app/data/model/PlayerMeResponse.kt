/*
 * Gson maps the current player's profile, tenant and active rounds from one response.
 */
package de.jalrabex.app.data.model

import com.google.gson.annotations.SerializedName

data class PlayerMeResponse(
    val player: PlayerProfileDto,
    val tenant: TenantSummaryDto,
    @SerializedName("active_rounds") val activeRounds: List<RoundSummaryDto>
)
