/*
 * Pairs a tenant id with a player list; both default when omitted.
 */
package de.jalrabex.app.data.model

import com.google.gson.annotations.SerializedName

data class AdminPlayersResponse(
    @SerializedName("tenant_id") val tenantId: Long = 0L,
    val players: List<AdminPlayerDto> = emptyList(),
)
