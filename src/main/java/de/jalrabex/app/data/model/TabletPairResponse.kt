/*
 * Holds the device_token, tablet and tenant ids and the names returned on pairing, where only
 * tenant_name is nullable and defaults to null.
 */
package de.jalrabex.app.data.model

import com.google.gson.annotations.SerializedName

data class TabletPairResponse(
    @SerializedName("device_token") val deviceToken: String,
    @SerializedName("tablet_id") val tabletId: Long,
    @SerializedName("tenant_id") val tenantId: Long,
    @SerializedName("tenant_name") val tenantName: String? = null,
    @SerializedName("tablet_name") val tabletName: String
)
