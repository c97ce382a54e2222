/*
 * Carries one round's summary as Gson maps it from snake_case JSON keys.
 */
package de.jalrabex.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Defaults are given for the ruleset preset and the four feature toggles; the entry fee is an Int
 * of cents.
 */
data class RoundSummaryDto(
    val id: Long,
    val name: String,
    @SerializedName("season_year") val seasonYear: Int,
    val status: String,
    @SerializedName("ruleset_version") val ruleSetVersion: Int,
    @SerializedName("entry_fee_cents") val entryFeeCents: Int,
    @SerializedName("ruleset_preset") val ruleSetPreset: String = "CLASSIC",
    @SerializedName("joker_enabled") val jokerEnabled: Boolean = true,
    @SerializedName("honor_enabled") val honorEnabled: Boolean = true,
    @SerializedName("shame_enabled") val shameEnabled: Boolean = true,
    @SerializedName("no_bet_penalty_enabled") val noBetPenaltyEnabled: Boolean = false,
)
