/*
 * Gson reads the player id and the new PIN a reset returns.
 */
package de.jalrabex.app.data.model

import com.google.gson.annotations.SerializedName

data class ResetPinResponse(
    @SerializedName("player_id") val playerId: Long,
    val pin: String
)
