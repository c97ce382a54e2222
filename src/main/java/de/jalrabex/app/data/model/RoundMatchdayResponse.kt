/*
 * Gson maps one matchday of a round: its season, its matches and optional competition, stage and
 * group summaries.
 */
package de.jalrabex.app.data.model

import com.google.gson.annotations.SerializedName

data class RoundMatchdayResponse(
    @SerializedName("round_id") val roundId: Long,
    @SerializedName("season_id") val seasonId: Long,
    val matchday: Int,
    val matches: List<MatchdayMatchDto>,
    val competition: CompetitionSummaryDto? = null,
    val stage: StageSummaryDto? = null,
    val groups: List<GroupSummaryDto>? = emptyList()
)
