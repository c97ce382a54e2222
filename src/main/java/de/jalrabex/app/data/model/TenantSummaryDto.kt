/*
 * Data model that sums up a tenant by its numeric id, name and slug.
 */
package de.jalrabex.app.data.model

data class TenantSummaryDto(
    val id: Long,
    val name: String,
    val slug: String,
)
