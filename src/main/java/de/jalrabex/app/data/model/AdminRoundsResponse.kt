/*
 * Pairs a tenant id with its rounds; an omitted rounds list stays empty.
 */
package de.jalrabex.app.data.model

import com.google.gson.annotations.SerializedName

data class AdminRoundsResponse(
    @SerializedName("tenant_id") val tenantId: Long = 0,
    val rounds: List<AdminRoundDto> = emptyList(),
)
