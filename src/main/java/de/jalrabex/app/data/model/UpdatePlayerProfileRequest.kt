package de.jalrabex.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * The player's own name change from the tablet settings.
 */
data class UpdatePlayerProfileRequest(
    @SerializedName("first_name") val firstName: String,
    @SerializedName("last_name") val lastName: String,
)
