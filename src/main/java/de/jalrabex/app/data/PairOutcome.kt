package de.jalrabex.app.data

/** Outcome of pairing this device. */
sealed interface PairOutcome {
    /** The device is now paired. */
    data object Paired : PairOutcome

    /** The pairing code was rejected. */
    data object InvalidCode : PairOutcome

    /** The server could not be reached. */
    data object Unreachable : PairOutcome
}
