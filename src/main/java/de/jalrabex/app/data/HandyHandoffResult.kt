/*
 * Sealed outcomes let an exhaustive when cover all four handoff cases.
 */
package de.jalrabex.app.data

/** Outcome of requesting a short-lived handy handoff. */
sealed interface HandyHandoffResult {
    /**
     * Only success carries data, giving expiry both as text and seconds.
     */
    data class Loaded(
        val pairUrl: String,
        val code: String,
        val roundId: Long,
        val expiresAt: String,
        val expiresInSeconds: Long,
    ) : HandyHandoffResult

    data object Unauthorized : HandyHandoffResult

    data object Unreachable : HandyHandoffResult

    data object InvalidRound : HandyHandoffResult
}
