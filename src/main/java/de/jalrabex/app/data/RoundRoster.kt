package de.jalrabex.app.data

import de.jalrabex.app.data.model.AdminPlayerDto

/** The admin round-roster pair: the players assigned to a round, and those still available. */
data class RoundRoster(
    val assigned: List<AdminPlayerDto>,
    val available: List<AdminPlayerDto>,
)
