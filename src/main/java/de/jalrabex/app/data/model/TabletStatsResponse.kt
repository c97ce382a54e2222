/*
 * Groups a tenant's id and name, per-round stats and upcoming matches, plus two nullable sections,
 * attract config and app update, which default to null.
 */
package de.jalrabex.app.data.model

import com.google.gson.annotations.SerializedName

data class TabletStatsResponse(
    @SerializedName("tenant_id") val tenantId: Long,
    @SerializedName("tenant_name") val tenantName: String,
    val rounds: List<TabletStatsRoundDto>,
    @SerializedName("upcoming_matches") val upcomingMatches: List<MatchDto>,
    @SerializedName("attract_config") val attractConfig: AttractConfigDto? = null,
    @SerializedName("app_update") val appUpdate: AppUpdateDto? = null,
)
