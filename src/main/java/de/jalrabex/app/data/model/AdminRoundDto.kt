package de.jalrabex.app.data.model

import com.google.gson.annotations.SerializedName

// Every field has a default, so Gson builds the round through the no-arg constructor and a flag or
// preset that the JSON omits keeps its default.
data class AdminRoundDto(
    val id: Long = 0,
    @SerializedName("tenant_id") val tenantId: Long = 0,
    val name: String = "",
    @SerializedName("season_year") val seasonYear: Int = 0,
    @SerializedName("ruleset_version") val ruleSetVersion: Int = 0,
    @SerializedName("entry_fee_cents") val entryFeeCents: Int = 0,
    @SerializedName("ruleset_preset") val ruleSetPreset: String = "CLASSIC",
    @SerializedName("joker_enabled") val jokerEnabled: Boolean = true,
    @SerializedName("honor_enabled") val honorEnabled: Boolean = true,
    @SerializedName("shame_enabled") val shameEnabled: Boolean = true,
    @SerializedName("no_bet_penalty_enabled") val noBetPenaltyEnabled: Boolean = false,
    val status: String = "",
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("ended_at") val endedAt: String? = null,
    @SerializedName("competition_id") val competitionId: Long? = null,
)
