/*
 * Models the handoff reply; only pairUrl lacks a default, so Kotlin callers must always supply it.
 */
package de.jalrabex.app.data.model

import com.google.gson.annotations.SerializedName

data class TabletPlayerHandoffResponse(
    val code: String = "",
    @SerializedName("pair_url") val pairUrl: String,
    @SerializedName("round_id") val roundId: Long = 0,
    @SerializedName("expires_at") val expiresAt: String = "",
    @SerializedName("expires_in") val expiresIn: Long = 0L,
)
