/*
 * Wraps a tenant_id with the list of TabletAdminDto entries parsed from the response.
 */
package de.jalrabex.app.data.model

import com.google.gson.annotations.SerializedName

data class TabletAdminsResponse(
    @SerializedName("tenant_id") val tenantId: Long,
    val admins: List<TabletAdminDto>
)
