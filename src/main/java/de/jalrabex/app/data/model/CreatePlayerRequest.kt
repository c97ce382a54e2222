package de.jalrabex.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * New player; the server issues the PIN.
 */
data class CreatePlayerRequest(
    @SerializedName("first_name") val firstName: String,
    @SerializedName("last_name") val lastName: String,
)
