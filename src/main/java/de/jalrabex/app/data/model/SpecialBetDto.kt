/*
 * Holds one special bet as Gson reads it, with snake_case keys such as round_id mapped onto
 * camelCase properties.
 */
package de.jalrabex.app.data.model

import com.google.gson.annotations.SerializedName

data class SpecialBetDto(
    val id: Long,
    @SerializedName("round_id") val roundId: Long,
    @SerializedName("player_id") val playerId: Long,
    val kind: String,
    @SerializedName("payload_json") val payloadJson: String? = "",
    @SerializedName("locked_at") val lockedAt: String? = null
)
