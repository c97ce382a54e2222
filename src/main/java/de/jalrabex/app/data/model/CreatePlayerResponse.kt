/*
 * Gson maps the reply to a player creation, read from snake_case JSON keys.
 */
package de.jalrabex.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only playerId and pin have no default, so direct construction needs both.
 */
data class CreatePlayerResponse(
    @SerializedName("player_id") val playerId: Long,
    @SerializedName("tenant_id") val tenantId: Long = 0,
    @SerializedName("first_name") val firstName: String = "",
    @SerializedName("last_name") val lastName: String = "",
    @SerializedName("avatar_initials") val avatarInitials: String = "",
    @SerializedName("avatar_color") val avatarColor: String = "",
    val pin: String,
)
