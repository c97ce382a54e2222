package de.jalrabex.app.data.outbox

/** Verarbeitungsstatus eines [PendingBet] in der Outbox. */
enum class PendingBetStatus {
    /** Wartet auf Übertragung. */
    PENDING,

    /** Wird nach einem Fehlschlag erneut versucht. */
    RETRYING,

    /** Übertragung fehlgeschlagen. */
    ERROR,
}
