/*
 * Holds a stage's id, kind and name, whose property names serve directly as JSON keys.
 */
package de.jalrabex.app.data.model

data class StageSummaryDto(
    val id: Long,
    val kind: String,
    val name: String
)
