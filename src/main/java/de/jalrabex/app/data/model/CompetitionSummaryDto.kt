/*
 * Gson builds a competition's id, kind, name and season year from JSON.
 */
package de.jalrabex.app.data.model

import com.google.gson.annotations.SerializedName

data class CompetitionSummaryDto(
    val id: Long,
    val kind: String,
    val name: String,
    @SerializedName("season_year") val seasonYear: Int,
)
