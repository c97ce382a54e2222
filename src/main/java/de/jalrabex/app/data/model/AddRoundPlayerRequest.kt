/*
 * Request body holding one player id under JSON key player_id.
 */
package de.jalrabex.app.data.model

import com.google.gson.annotations.SerializedName

data class AddRoundPlayerRequest(@SerializedName("player_id") val playerId: Long)
