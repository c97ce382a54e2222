package de.jalrabex.app.data

import de.jalrabex.app.data.model.AdminRoundDto

/** Outcome of loading all rounds for admin. */
sealed interface AdminRoundListResult {
    data class Loaded(val rounds: List<AdminRoundDto>) : AdminRoundListResult

    /**
     * Kept apart from Unreachable so rejected credentials are told apart from network failure.
     */
    data object Unauthorized : AdminRoundListResult

    data object Unreachable : AdminRoundListResult
}
