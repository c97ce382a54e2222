/*
 * Request body that carries a single status string for a round.
 */
package de.jalrabex.app.data.model

data class UpdateRoundStatusRequest(
    val status: String,
)
