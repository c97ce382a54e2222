/*
 * Gson request body that sends the current and new PIN under the keys current_pin and new_pin.
 */
package de.jalrabex.app.data.model

import com.google.gson.annotations.SerializedName

data class UpdatePlayerPinRequest(
    @SerializedName("current_pin")
    val currentPin: String,
    @SerializedName("new_pin")
    val newPin: String,
)
