package de.jalrabex.app.data.outbox

/**
 * Statusklassifikation für gesendete Outbox-Einträge.
 */
enum class OutboxSendResult {
    /** Tipp wurde übertragen. */
    SENT,
    /** Vorübergehender Fehler – später erneut versuchen. */
    RETRY,
    /** Eintrag bleibt erhalten. */
    KEEP,
    /** Eintrag verwerfen. */
    DROP,
}
