/*
 * Holds a ruleset version's scoring values; its JSON keys are PascalCase, unlike the snake_case
 * keys of sibling models.
 */
package de.jalrabex.app.data.model

import com.google.gson.annotations.SerializedName

data class RuleSetDto(
    @SerializedName("Version") val version: Int,
    @SerializedName("PointsExact") val pointsExact: Int,
    @SerializedName("PointsDiff") val pointsDiff: Int,
    @SerializedName("PointsTendency") val pointsTendency: Int,
    @SerializedName("JokerMultiplier") val jokerMultiplier: Int,
)
