/*
 * Gson maps a player's id, name and avatar fields, with snake_case JSON keys bound to camelCase
 * properties through SerializedName.
 */
package de.jalrabex.app.data.model

import com.google.gson.annotations.SerializedName

data class PlayerProfileDto(
    val id: Long,
    @SerializedName("first_name") val firstName: String,
    @SerializedName("last_name") val lastName: String,
    @SerializedName("avatar_initials") val avatarInitials: String,
    @SerializedName("avatar_color") val avatarColor: String
)
