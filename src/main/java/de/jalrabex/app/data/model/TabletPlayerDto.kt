/*
 * Holds a player's id, first and last name, and avatar initials and color, mapped by Gson from
 * snake_case JSON keys.
 */
package de.jalrabex.app.data.model

import com.google.gson.annotations.SerializedName

data class TabletPlayerDto(
    val id: Long,
    @SerializedName("first_name") val firstName: String,
    @SerializedName("last_name") val lastName: String,
    @SerializedName("avatar_initials") val avatarInitials: String,
    @SerializedName("avatar_color") val avatarColor: String,
)
