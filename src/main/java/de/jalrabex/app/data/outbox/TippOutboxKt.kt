@file:JvmName("TippOutboxKt")

package de.jalrabex.app.data.outbox

import de.jalrabex.app.data.SaveBetResult

/** Mappt den Serverbefund einer Speicherung auf das Outbox-Ergebnis. */
fun outboxOutcome(result: SaveBetResult): OutboxSendResult = when (result) {
    is SaveBetResult.Saved -> OutboxSendResult.SENT
    // Only an unreachable server costs an attempt.
    SaveBetResult.Unreachable -> OutboxSendResult.RETRY
    // An expired session keeps the tip without counting an attempt.
    SaveBetResult.SessionExpired -> OutboxSendResult.KEEP
    // The server rejected these tips, so retrying cannot succeed.
    SaveBetResult.Locked,
    SaveBetResult.Invalid,
    SaveBetResult.JokerConflict,
        -> OutboxSendResult.DROP
}
