package de.jalrabex.app.ui.common

/**
 * Wie ein Team visuell gekennzeichnet wird: als Wappen, als Emoji oder als Initialen.
 */
sealed interface TeamBadge {
    /** Wappen als Bild-URL. */
    data class Crest(val url: String) : TeamBadge

    /** Emoji als Kennzeichen. */
    data class Flag(val emoji: String) : TeamBadge

    /** Kuerzel als Klartext. */
    data class Initials(val text: String) : TeamBadge
}
