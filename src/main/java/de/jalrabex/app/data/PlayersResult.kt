package de.jalrabex.app.data

import de.jalrabex.app.data.model.TabletPlayerDto

/** Result of loading the tenant player roster. */
sealed interface PlayersResult {
    /**
     * Success case holding the tenant's players; the list may be empty.
     */
    data class Loaded(val players: List<TabletPlayerDto>) : PlayersResult

    /** The server no longer accepts this device. */
    data object DeviceRejected : PlayersResult

    /** The server could not be reached. */
    data object Unreachable : PlayersResult
}
