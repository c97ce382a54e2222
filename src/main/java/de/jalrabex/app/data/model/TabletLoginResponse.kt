/*
 * Holds a session token plus expires_in, player_id and tenant_id, each mapped by Gson from its
 * snake_case JSON key.
 */
package de.jalrabex.app.data.model

import com.google.gson.annotations.SerializedName

data class TabletLoginResponse(
    @SerializedName("session_token") val sessionToken: String,
    @SerializedName("expires_in") val expiresIn: Long,
    @SerializedName("player_id") val playerId: Long,
    @SerializedName("tenant_id") val tenantId: Long
)
