/*
 * Request body pairing a new tablet PIN with the current password.
 */
package de.jalrabex.app.data.model

import com.google.gson.annotations.SerializedName

data class SetAdminTabletPinRequest(
    @SerializedName("current_password") val currentPassword: String,
    val pin: String,
)
