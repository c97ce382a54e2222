/*
 * Pairs a player_id with a PIN, and Gson writes the id under the player_id key.
 */
package de.jalrabex.app.data.model

import com.google.gson.annotations.SerializedName

data class TabletLoginRequest(
    @SerializedName("player_id") val playerId: Long,
    val pin: String
)
