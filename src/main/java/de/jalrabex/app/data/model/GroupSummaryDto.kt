/*
 * Gson reads a group's id, name and sort_order value from JSON.
 */
package de.jalrabex.app.data.model

import com.google.gson.annotations.SerializedName

data class GroupSummaryDto(
    val id: Long,
    val name: String,
    @SerializedName("sort_order") val sortOrder: Int = 0,
)
