/*
 * Special-bet request: a kind string plus an arbitrary JSON payload.
 */
package de.jalrabex.app.data.model

import com.google.gson.JsonElement

data class CreateSpecialBetRequest(
    val kind: String,
    val payload: JsonElement,
)
