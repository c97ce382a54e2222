package de.jalrabex.app.data

/** Result of an admin round mutation that carries no payload on success. */
sealed interface RoundMutationResult {
    data object Saved : RoundMutationResult
    /**
     * The round mutation was refused because the round has no players assigned yet.
     */
    data object NeedsPlayers : RoundMutationResult
    data object InvalidInput : RoundMutationResult
    data object Unauthorized : RoundMutationResult
    data object Unreachable : RoundMutationResult
}
