package de.jalrabex.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * An admin's rename of a player.
 */
data class UpdatePlayerRequest(
    @SerializedName("first_name") val firstName: String,
    @SerializedName("last_name") val lastName: String,
)
