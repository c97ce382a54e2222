/*
 * Describes one match as Gson reads it. Both teams are nested TeamDto objects, the kickoff stays a
 * raw UTC string and status is free text.
 */
package de.jalrabex.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * homeGoals and awayGoals have no default and may be null. The later properties can be omitted in
 * Kotlin, but knockoutCode and decidedBy default to a non-null value while still typed nullable,
 * so readers must handle null as well.
 */
data class MatchDto(
    val id: Long,
    @SerializedName("openliga_id") val openLigaId: Long,
    @SerializedName("season_id") val seasonId: Long,
    val matchday: Int,
    @SerializedName("kickoff_utc") val kickoffUtc: String,
    @SerializedName("home_team") val homeTeam: TeamDto,
    @SerializedName("away_team") val awayTeam: TeamDto,
    @SerializedName("home_goals") val homeGoals: Int?,
    @SerializedName("away_goals") val awayGoals: Int?,
    val status: String,
    @SerializedName("competition_id") val competitionId: Long? = null,
    @SerializedName("stage_id") val stageId: Long? = null,
    @SerializedName("group_id") val groupId: Long? = null,
    @SerializedName("knockout_code") val knockoutCode: String? = "",
    @SerializedName("decided_by") val decidedBy: String? = "",
    @SerializedName("home_goals_90") val homeGoals90: Int? = null,
    @SerializedName("away_goals_90") val awayGoals90: Int? = null,
    @SerializedName("advancing_team_id") val advancingTeamId: Long? = null
)
