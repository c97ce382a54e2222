/*
 * Holds id, email and nullable display name, each defaulted when absent.
 */
package de.jalrabex.app.data.model

import com.google.gson.annotations.SerializedName

data class AdminProfileResponse(
    val id: Long = 0L,
    val email: String = "",
    @SerializedName("display_name") val displayName: String? = "",
)
