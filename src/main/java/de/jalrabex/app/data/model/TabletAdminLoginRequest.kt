/*
 * Request body pairing an admin_id with a PIN, which Gson writes under those keys.
 */
package de.jalrabex.app.data.model

import com.google.gson.annotations.SerializedName

data class TabletAdminLoginRequest(
    @SerializedName("admin_id") val adminId: Long,
    val pin: String
)
