/*
 * Wraps a tenant id and that tenant's list of player DTOs.
 */
package de.jalrabex.app.data.model

import com.google.gson.annotations.SerializedName

data class TabletPlayersResponse(
    @SerializedName("tenant_id") val tenantId: Long,
    val players: List<TabletPlayerDto>,
)
