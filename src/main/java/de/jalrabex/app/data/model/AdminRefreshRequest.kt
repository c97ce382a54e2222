/*
 * Request body sending the refresh token under JSON key refresh_token.
 */
package de.jalrabex.app.data.model

import com.google.gson.annotations.SerializedName

data class AdminRefreshRequest(
    @SerializedName("refresh_token") val refreshToken: String,
)
