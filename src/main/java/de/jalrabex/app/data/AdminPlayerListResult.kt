/*
 * Outcomes of fetching the admin player list: the players, or an auth or connection failure.
 */
package de.jalrabex.app.data

import de.jalrabex.app.data.model.AdminPlayerDto

sealed interface AdminPlayerListResult {
    data class Loaded(val players: List<AdminPlayerDto>) : AdminPlayerListResult
    data object Unauthorized : AdminPlayerListResult
    data object Unreachable : AdminPlayerListResult
}
