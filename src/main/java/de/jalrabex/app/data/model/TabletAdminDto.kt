/*
 * Describes one admin entry, in which display_name and tenant_role are nullable, so callers must
 * handle missing values.
 */
package de.jalrabex.app.data.model

import com.google.gson.annotations.SerializedName

data class TabletAdminDto(
    val id: Long,
    val email: String,
    @SerializedName("display_name") val displayName: String? = "",
    @SerializedName("tenant_role") val tenantRole: String? = ""
)
