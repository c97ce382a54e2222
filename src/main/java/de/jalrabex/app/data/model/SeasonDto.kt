/*
 * Describes one season by year and name, its ruleset version, and whether it is active.
 */
package de.jalrabex.app.data.model

import com.google.gson.annotations.SerializedName

data class SeasonDto(
    val id: Long,
    val year: Int,
    val name: String,
    @SerializedName("ruleset_version") val ruleSetVersion: Int,
    val active: Boolean,
)
