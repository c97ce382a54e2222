/*
 * Pure helpers for the player screens: grid columns and wide PIN keypad sizing from the available
 * dp, PIN editing capped at four digits, display names and login error texts. The PIN helpers work
 * on a plain string, so callers pass each result back in as the next current value.
 */
package de.jalrabex.app.ui.spieler

import de.jalrabex.app.data.LoginResult
import de.jalrabex.app.ui.common.useWideKeypadLayout
import de.jalrabex.app.ui.common.wideKeypadSizeDp

internal const val PLAYER_TILE_MIN_WIDTH_DP = 280
internal const val PLAYER_GRID_MAX_COLUMNS = 3
internal const val PLAYER_PIN_LENGTH = 4
internal const val WIDE_PIN_MIN_WIDTH_DP = 600
internal const val WIDE_PIN_MIN_KEY_DP = 72
internal const val WIDE_PIN_MAX_KEY_DP = 96

internal fun playerGridColumns(maxWidthDp: Int): Int {
    // Integer division, then clamp: 900 dp gives 3 columns, 500 gives 1, and 200 is raised to 1.
    return (maxWidthDp / PLAYER_TILE_MIN_WIDTH_DP).coerceIn(1, PLAYER_GRID_MAX_COLUMNS)
}

internal fun useWidePinLayout(maxWidthDp: Int, maxHeightDp: Int): Boolean {
    return useWideKeypadLayout(maxWidthDp, maxHeightDp, WIDE_PIN_MIN_WIDTH_DP, WIDE_PIN_MIN_KEY_DP, WIDE_PIN_MAX_KEY_DP)
}

internal fun widePinKeySizeDp(maxWidthDp: Int, maxHeightDp: Int): Int {
    return wideKeypadSizeDp(maxWidthDp, maxHeightDp, WIDE_PIN_MAX_KEY_DP)
}

internal fun appendPinDigit(current: String, digit: Char): String {
    // A full PIN or a non-digit character returns the string unchanged.
    if (current.length >= PLAYER_PIN_LENGTH || !digit.isDigit()) return current
    return current + digit
}

internal fun removeLastPinDigit(current: String): String = current.dropLast(1)

internal fun isCompletePin(pin: String): Boolean = pin.length == PLAYER_PIN_LENGTH

/**
 * Blank parts are dropped, so "  " and "Meier" give "Meier"; if both are blank it falls back to
 * "Spieler".
 */
internal fun playerDisplayName(firstName: String, lastName: String): String {
    return listOf(firstName, lastName)
        .map(String::trim)
        .filter(String::isNotEmpty)
        .joinToString(" ")
        .ifEmpty { "Spieler" }
}

internal fun loginMessage(result: LoginResult): String? {
    return when (result) {
        is LoginResult.Success -> null
        // A rejected device gets no message here, the same as a success.
        LoginResult.DeviceRejected -> null
        LoginResult.WrongPin -> "PIN stimmt nicht. Bitte versuch es noch einmal."
        LoginResult.LockedOut -> "Zu viele Fehlversuche. Bitte kurz warten und erneut versuchen."
        LoginResult.Unreachable -> "Keine Verbindung. Bitte prüfe das Internet und versuche es erneut."
    }
}
