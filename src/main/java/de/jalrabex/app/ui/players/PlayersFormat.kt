package de.jalrabex.app.ui.players

import de.jalrabex.app.data.PlayerMutationResult
import de.jalrabex.app.data.PlayerPinResult
import de.jalrabex.app.data.RoundMutationResult
import de.jalrabex.app.ui.kiosk.KioskPillTone
import de.jalrabex.app.ui.spieler.PLAYER_PIN_LENGTH
import java.time.Instant
import java.time.OffsetDateTime

/**
 * A tile needs at least this width. For example, 800 dp gives 2 columns, and 300 dp gives 0, which
 * is raised to 1.
 */
internal const val PLAYER_ADMIN_TILE_MIN_WIDTH_DP = 360
internal const val PLAYER_ADMIN_GRID_MAX_COLUMNS = 2

private const val NAME_CONFLICT_MESSAGE =
    "Diesen Namen gibt es schon. Bitte ergänze den Nachnamen oder wähle einen anderen Namen."
private const val NEEDS_PLAYERS_MESSAGE = "Zum Aktivieren muss mindestens ein Spieler zugeordnet sein."
private const val ROUND_RETRY_MESSAGE =
    "Das hat nicht geklappt. Die Runde wird neu geladen – bitte versuch es erneut."
private const val SESSION_EXPIRED_MESSAGE =
    "Sitzung abgelaufen. Bitte melde dich am Tablet erneut als Admin an."
private const val UNREACHABLE_MESSAGE =
    "Keine Verbindung. Bitte prüfe das Internet und versuch es erneut."

/** Adaptives Grid: Spalten-Anzahl aus der verfuegbaren Breite, gedeckelt. */
internal fun playerAdminGridColumns(maxWidthDp: Int): Int =
    (maxWidthDp / PLAYER_ADMIN_TILE_MIN_WIDTH_DP).coerceIn(1, PLAYER_ADMIN_GRID_MAX_COLUMNS)

/** Archiviert ist ein Spieler, sobald archivedAt gesetzt und nicht leer ist. */
internal fun isPlayerArchived(archivedAt: String?): Boolean = !archivedAt.isNullOrBlank()

// PIN-Sperre: pinLockedUntil ist ein ISO-Zeitstempel oder leer. Die Sperre ist
// abgelaufen, sobald der Zeitpunkt <= jetzt liegt. Nicht lesbare Werte gelten
// als nicht gesperrt.
internal fun isPlayerLocked(pinLockedUntil: String?, nowEpochMs: Long): Boolean {
    // Trimming makes a whitespace-only value count as not locked, the same as null or empty.
    val raw = pinLockedUntil?.trim().orEmpty()
    if (raw.isEmpty()) return false
    // An unreadable timestamp counts as not locked instead of throwing.
    val untilMs = raw.parseInstantMillisOrNull() ?: return false
    // Strictly greater, so a lock ending exactly now is already over.
    return untilMs > nowEpochMs
}

/**
 * An offset form such as "+01:00" is tried first, then the Instant form ending in Z. If both fail,
 * the result is null.
 */
private fun String.parseInstantMillisOrNull(): Long? {
    // Erst als Zeitstempel mit Offset (z.B. +00:00) lesen, sonst als Instant;
    // scheitert beides, ergibt sich null.
    return runCatching { OffsetDateTime.parse(this).toInstant().toEpochMilli() }
        .recoverCatching { Instant.parse(this).toEpochMilli() }
        .getOrNull()
}

/**
 * Null means success, so no error text is shown.
 */
internal fun createPlayerMessage(result: PlayerPinResult): String? = when (result) {
    is PlayerPinResult.Issued -> null
    PlayerPinResult.NameConflict -> NAME_CONFLICT_MESSAGE
    PlayerPinResult.InvalidInput -> "Bitte gib mindestens einen Vornamen ein."
    PlayerPinResult.Unauthorized -> SESSION_EXPIRED_MESSAGE
    PlayerPinResult.Unreachable -> UNREACHABLE_MESSAGE
}

/**
 * Null means success. Name conflicts and session expiry share their texts with player creation.
 */
internal fun playerMutationMessage(result: PlayerMutationResult): String? = when (result) {
    PlayerMutationResult.Saved -> null
    PlayerMutationResult.NameConflict -> NAME_CONFLICT_MESSAGE
    PlayerMutationResult.InvalidInput -> "Bitte gib mindestens einen Vornamen ein."
    PlayerMutationResult.Unauthorized -> SESSION_EXPIRED_MESSAGE
    PlayerMutationResult.Unreachable -> UNREACHABLE_MESSAGE
}

/**
 * Only a 4-character PIN is split, so "1234" becomes "12 34". Any other length is returned
 * unchanged.
 */
internal fun spacedPin(pin: String): String =
    if (pin.length == PLAYER_PIN_LENGTH) "${pin.take(2)} ${pin.drop(2)}" else pin

/**
 * Matching ignores case and surrounding spaces. An unknown status is shown exactly as received.
 */
internal fun roundStatusLabel(status: String): String =
    when (status.trim().uppercase()) {
        "ACTIVE" -> "Aktiv"
        "DRAFT" -> "Entwurf"
        "FINISHED" -> "Beendet"
        else -> status
    }

/**
 * FINISHED and any unknown status share the neutral tone.
 */
internal fun roundStatusTone(status: String): KioskPillTone =
    when (status.trim().uppercase()) {
        "ACTIVE" -> KioskPillTone.Success
        "DRAFT" -> KioskPillTone.Blue
        else -> KioskPillTone.Neutral
    }

/**
 * Sortierprioritaet der Runden: niedriger Wert steht oben.
 * Die aktive Runde steht ganz oben, danach die Entwuerfe; alle uebrigen
 * Runden folgen dahinter.
 */
internal fun roundAssignmentPriority(status: String): Int =
    when (status.trim().uppercase()) {
        "ACTIVE" -> 0
        "DRAFT" -> 1
        else -> 2
    }

/** Aktionsfaehig sind aktive Runden und Entwuerfe; der Rest ist historisch. */
internal fun isAssignableRound(status: String): Boolean = roundAssignmentPriority(status) < 2

/** Prueft, ob der Status eine aktive Runde bezeichnet. */
internal fun isActiveRound(status: String): Boolean = status.trim().uppercase() == "ACTIVE"

/** Prueft, ob der Status einen Entwurf bezeichnet. */
internal fun isDraftRound(status: String): Boolean = status.trim().uppercase() == "DRAFT"

/** Aktivieren laesst sich nur ein Entwurf mit mindestens einem zugeordneten Spieler. */
internal fun canActivateRound(status: String, assignedCount: Int): Boolean =
    isDraftRound(status) && assignedCount > 0

/**
 * Null means success.
 */
internal fun roundMutationMessage(result: RoundMutationResult): String? = when (result) {
    RoundMutationResult.Saved -> null
    RoundMutationResult.NeedsPlayers -> NEEDS_PLAYERS_MESSAGE
    // Invalid input gets the retry text because the round is reloaded before the next attempt.
    RoundMutationResult.InvalidInput -> ROUND_RETRY_MESSAGE
    RoundMutationResult.Unauthorized -> SESSION_EXPIRED_MESSAGE
    RoundMutationResult.Unreachable -> UNREACHABLE_MESSAGE
}
