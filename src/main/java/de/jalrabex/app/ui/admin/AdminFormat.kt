package de.jalrabex.app.ui.admin

import de.jalrabex.app.data.AdminAuthResult
import de.jalrabex.app.data.LocalAdminUnlockResult
import de.jalrabex.app.ui.common.useWideKeypadLayout
import de.jalrabex.app.ui.common.wideKeypadSizeDp

internal const val ADMIN_PIN_LENGTH = 8

/** URL of the `/theke` page below the given base URL. */
internal fun thekeUrl(baseUrl: String): String = "${baseUrl.trimEnd('/')}/theke"

/** PIN input is digits only and stops at `ADMIN_PIN_LENGTH`. */
internal fun addAdminPinDigit(current: String, digit: Char): String =
    if (current.length >= ADMIN_PIN_LENGTH || !digit.isDigit()) current else current + digit

/** Whether the PIN has all `ADMIN_PIN_LENGTH` digits. */
internal fun isCompleteAdminPin(pin: String): Boolean = pin.length == ADMIN_PIN_LENGTH

/** Minimum width of one grid tile. */
internal const val ADMIN_TILE_MIN_WIDTH_DP = 300
internal const val ADMIN_GRID_MAX_COLUMNS = 2

/** Minimum width for the wide PIN keypad layout. */
internal const val WIDE_ADMIN_PIN_MIN_WIDTH_DP = 600

internal const val WIDE_ADMIN_PIN_MIN_KEY_DP = 72

internal const val WIDE_ADMIN_PIN_MAX_KEY_DP = 96

/** One column per tile width, at least one and at most `ADMIN_GRID_MAX_COLUMNS`. */
internal fun adminGridColumns(maxWidthDp: Int): Int =
    (maxWidthDp / ADMIN_TILE_MIN_WIDTH_DP).coerceIn(1, ADMIN_GRID_MAX_COLUMNS)

/** Whether the PIN keypad uses the wide layout for the given size. */
internal fun useWideAdminPinLayout(maxWidthDp: Int, maxHeightDp: Int): Boolean =
    useWideKeypadLayout(
        maxWidthDp = maxWidthDp,
        maxHeightDp = maxHeightDp,
        minWidthDp = WIDE_ADMIN_PIN_MIN_WIDTH_DP,
        minKeyDp = WIDE_ADMIN_PIN_MIN_KEY_DP,
        maxKeyDp = WIDE_ADMIN_PIN_MAX_KEY_DP,
    )

internal fun wideAdminPinKeySizeDp(maxWidthDp: Int, maxHeightDp: Int): Int =
    wideKeypadSizeDp(maxWidthDp, maxHeightDp, maxKeyDp = WIDE_ADMIN_PIN_MAX_KEY_DP)

/** Display label of a staff role; unknown or missing roles read as "Admin". */
internal fun adminRoleLabel(role: String?): String = when (role.orEmpty().uppercase()) {
    "ADMIN" -> "Admin"
    "OWNER" -> "Owner"
    "STAFF" -> "Staff"
    else -> "Admin"
}

/** Display name of the signed-in admin, with the e-mail as fallback for an empty profile entry. */
internal fun adminDisplayLabel(displayName: String?, email: String): String =
    displayName?.trim().orEmpty().ifBlank { email.trim().ifBlank { "Admin" } }

/** One- or two-letter initials for the profile avatar, taken from the first words of the name. */
internal fun adminInitials(displayName: String?, email: String): String {
    val fromName = displayName?.trim().orEmpty()
        .split(' ')
        .mapNotNull { part -> part.firstOrNull { it.isLetterOrDigit() } }
        .take(2)
        .joinToString("")
        .uppercase()
    if (fromName.isNotBlank()) return fromName
    // No usable name: derive the initials from the e-mail's local part.
    val fromEmail = email.substringBefore('@').trim()
        .split(' ', '.', '_', '-')
        .mapNotNull { part -> part.firstOrNull { it.isLetterOrDigit() } }
        .take(2)
        .joinToString("")
        .uppercase()
    return fromEmail.ifBlank { email.trim().firstOrNull { it.isLetterOrDigit() }?.uppercaseChar()?.toString().orEmpty() }
}

internal fun adminLoginMessage(result: AdminAuthResult): String? = when (result) {
    is AdminAuthResult.Success -> null
    AdminAuthResult.InvalidCredentials -> "Admin-PIN stimmt nicht. Bitte versuch es noch einmal."
    AdminAuthResult.Locked -> "Zu viele Fehlversuche. Bitte warte kurz und versuch es später erneut."
    AdminAuthResult.Unreachable -> "Keine Verbindung. Bitte prüfe das Internet und versuche es erneut."
}

/**
 * Offline unlock reuses the login texts; NotConfigured means this tablet holds no PIN of that admin
 * yet, because it is only stored after a login with connection.
 */
internal fun localAdminUnlockMessage(result: LocalAdminUnlockResult): String? = when (result) {
    LocalAdminUnlockResult.Unlocked -> null
    LocalAdminUnlockResult.InvalidCredentials -> adminLoginMessage(AdminAuthResult.InvalidCredentials)
    LocalAdminUnlockResult.Locked -> adminLoginMessage(AdminAuthResult.Locked)
    LocalAdminUnlockResult.NotConfigured ->
        "Keine Verbindung. Ohne Internet klappt die Anmeldung erst, wenn du dich an diesem Tablet einmal online angemeldet hast."
}
