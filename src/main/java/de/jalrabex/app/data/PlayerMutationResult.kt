package de.jalrabex.app.data

/** Result of an admin player mutation that carries no payload on success. */
sealed interface PlayerMutationResult {
    data object Saved : PlayerMutationResult

    /**
     * The chosen player name is already taken; Saved, InvalidInput and Unauthorized need no
     * separate note.
     */
    data object NameConflict : PlayerMutationResult

    data object InvalidInput : PlayerMutationResult

    data object Unauthorized : PlayerMutationResult

    data object Unreachable : PlayerMutationResult
}
