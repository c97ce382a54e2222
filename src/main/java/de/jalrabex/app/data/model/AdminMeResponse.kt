/*
 * Holds admin id, role, optional tenant and profile fields read from JSON.
 */
package de.jalrabex.app.data.model

import com.google.gson.annotations.SerializedName

data class AdminMeResponse(
    @SerializedName("admin_id") val adminId: Long = 0L,
    val role: String = "",
    @SerializedName("tenant_id") val tenantId: Long? = null,
    @SerializedName("tenant_name") val tenantName: String? = null,
    val email: String = "",
    @SerializedName("display_name") val displayName: String? = "",
)
