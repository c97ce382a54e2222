package de.jalrabex.app.data

/** Result of an admin player mutation that issues a PIN on success. */
sealed interface PlayerPinResult {
    /**
     * Success carries the affected player's id and the PIN issued for them.
     */
    data class Issued(val playerId: Long, val pin: String) : PlayerPinResult

    data object NameConflict : PlayerPinResult

    data object InvalidInput : PlayerPinResult

    data object Unauthorized : PlayerPinResult

    data object Unreachable : PlayerPinResult
}
