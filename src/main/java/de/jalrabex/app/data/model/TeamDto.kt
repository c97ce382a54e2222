/*
 * Gson model of one team that maps snake_case JSON keys, such as crest_url and is_placeholder,
 * onto camelCase properties.
 */
package de.jalrabex.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Holds two separate numeric ids, id and openLigaId, along with an isPlaceholder flag that
 * defaults to false.
 */
data class TeamDto(
    val id: Long,
    @SerializedName("openliga_id")
    val openLigaId: Long,
    val name: String?,
    @SerializedName("short_name")
    val shortName: String?,
    @SerializedName("crest_url")
    val crestUrl: String?,
    @SerializedName("flag_emoji")
    val flagEmoji: String? = "",
    val initials: String? = "",
    @SerializedName("is_placeholder")
    val isPlaceholder: Boolean = false,
)
