package de.jalrabex.app.data

import de.jalrabex.app.data.model.RoundSummaryDto

/** Result of loading the current tablet identity + rounds. */
sealed interface MeResult {
    /**
     * Success case: the rounds visible to this device, together with the tenant name it is paired
     * to.
     */
    data class Loaded(val rounds: List<RoundSummaryDto>, val tenantName: String) : MeResult

    /** The device session is no longer accepted. */
    data object SessionExpired : MeResult

    /** The server could not be reached. */
    data object Unreachable : MeResult
}
