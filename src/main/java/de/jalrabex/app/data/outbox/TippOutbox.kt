package de.jalrabex.app.data.outbox

import de.jalrabex.app.data.SaveBetResult

/**
 * Speichert ausstehende Tipps persistent und verwaltet ihren Versandstatus.
 */
class TippOutbox(
    private val store: PendingBetStore,
    private val maxAttempts: Int = 5,
    private val now: () -> Long = { System.currentTimeMillis() },
) {

    /**
     * Erfasst einen neuen Tippversuch. Der Eintrag startet als [PendingBetStatus.PENDING];
     * ein bestehender Eintrag für dasselbe (playerId, matchId) wird überschrieben.
     *
     * Wird derselbe Tipp erneut erfasst (gleiche Werte), bleibt der Versuchszähler
     * erhalten. Nur ein tatsächlich verändertes Tippergebnis startet den Zähler neu.
     */
    suspend fun record(
        playerId: Long,
        roundId: Long,
        matchId: Long,
        betId: Long?,
        homeTip: Int,
        awayTip: Int,
        joker: Boolean,
        advanceTeamId: Long?,
    ): PendingBet {
        val existing = store.get(playerId, matchId)
        // A changed tip starts again at zero attempts, so it is sent again even if the old values
        // had reached maxAttempts. Re-recording identical values keeps the count, so repeating the
        // same tip cannot bypass the limit.
        val nextAttempts =
            if (existing != null && existing.hasSameValues(betId, homeTip, awayTip, joker, advanceTeamId)) {
                existing.attempts
            } else {
                0
            }
        val pending = PendingBet(
            playerId = playerId,
            roundId = roundId,
            matchId = matchId,
            betId = betId,
            homeTip = homeTip,
            awayTip = awayTip,
            joker = joker,
            advanceTeamId = advanceTeamId,
            status = PendingBetStatus.PENDING,
            attempts = nextAttempts,
            updatedAt = now(),
        )
        store.upsert(pending)
        return pending
    }

    /** Alle ausstehenden Tipps einer Runde. */
    suspend fun pending(playerId: Long, roundId: Long): List<PendingBet> =
        store.forRound(playerId, roundId)

    /**
     * Wendet den Versand-Befund eines einzelnen, vom Caller selbst ausgeführten
     * Versands auf den Outbox-Eintrag an.
     *
     * - [OutboxSendResult.SENT] / [OutboxSendResult.DROP] → Eintrag entfernen.
     * - [OutboxSendResult.RETRY] → Eintrag bleibt, [PendingBetStatus.ERROR] +
     *   Zähler.
     * - [OutboxSendResult.KEEP] → Eintrag unverändert.
     */
    suspend fun reconcile(
        playerId: Long,
        matchId: Long,
        outcome: OutboxSendResult,
    ) {
        when (outcome) {
            OutboxSendResult.SENT, OutboxSendResult.DROP -> store.delete(playerId, matchId)
            OutboxSendResult.RETRY -> markFailed(playerId, matchId)
            OutboxSendResult.KEEP -> Unit
        }
    }

    /** Markiert den gespeicherten Eintrag als fehlgeschlagen und erhöht den Versuchszähler. */
    private suspend fun markFailed(playerId: Long, matchId: Long) {
        // If the entry was already deleted, nothing is written, so a late RETRY cannot bring a
        // removed tip back.
        val existing = store.get(playerId, matchId) ?: return
        store.upsert(
            existing.copy(
                status = PendingBetStatus.ERROR,
                attempts = existing.attempts + 1,
                updatedAt = now(),
            ),
        )
    }

    /**
     * Versendet alle ausstehenden Tipps einer Runde über [send]. Bereits mindestens
     * [maxAttempts]-mal fehlgeschlagene Tipps werden übersprungen.
     */
    suspend fun flush(
        playerId: Long,
        roundId: Long,
        send: suspend (PendingBet) -> OutboxSendResult,
    ): FlushSummary {
        var sent = 0
        var failed = 0
        var dropped = 0
        var skipped = 0

        for (bet in store.forRound(playerId, roundId)) {
            // With the default of 5, a tip that has failed five times stays stored but is never
            // sent again. Only record with changed values resets it.
            if (bet.attempts >= maxAttempts) {
                skipped += 1
                continue
            }
            // The entry is marked RETRYING before sending, so its state shows that a send is in
            // progress. If send throws, the entry keeps this status and the loop stops.
            store.upsert(bet.copy(status = PendingBetStatus.RETRYING, updatedAt = now()))

            // send receives the copy read before the status change, so it still carries the old
            // status.
            when (send(bet)) {
                OutboxSendResult.SENT -> {
                    store.delete(playerId, bet.matchId)
                    sent += 1
                }
                OutboxSendResult.DROP -> {
                    store.delete(playerId, bet.matchId)
                    dropped += 1
                }
                OutboxSendResult.RETRY -> {
                    // markFailed reads the entry from the store again before incrementing. The
                    // failed tip stays in the outbox.
                    markFailed(playerId, bet.matchId)
                    failed += 1
                }
                OutboxSendResult.KEEP -> {
                    // KEEP returns the entry to PENDING with its attempt count unchanged and
                    // counts it as skipped.
                    store.upsert(bet.copy(status = PendingBetStatus.PENDING, updatedAt = now()))
                    skipped += 1
                }
            }
        }

        return FlushSummary(sent = sent, failed = failed, dropped = dropped, skipped = skipped)
    }
}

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
