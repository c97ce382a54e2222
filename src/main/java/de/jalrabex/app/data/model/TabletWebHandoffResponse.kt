/*
 * Gson model of a tablet web handoff reply, holding a token, a URL and an expiry time.
 */
package de.jalrabex.app.data.model

import com.google.gson.annotations.SerializedName

data class TabletWebHandoffResponse(
    val token: String = "",
    val url: String = "",
    @SerializedName("expires_at")
    val expiresAt: Long = 0L,
)
