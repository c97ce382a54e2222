/*
 * Keeps pairing-code input to at most six digits, chooses between a wide and a narrow keypad
 * layout, and maps pairing outcomes to German user messages. The normalize, append and remove
 * helpers each return a new string, so the caller holds the code and passes each result back in.
 */
package de.jalrabex.app.ui.pairing

import de.jalrabex.app.data.PairOutcome
import de.jalrabex.app.ui.common.useWideKeypadLayout
import de.jalrabex.app.ui.common.wideKeypadSizeDp

internal const val PAIRING_CODE_LENGTH = 6

/**
 * Filters before truncating, so "12-34 5678" keeps the digits "12345678" and then becomes
 * "123456".
 */
internal fun normalizePairingCode(input: String): String =
  input.filter { it.isDigit() }.take(PAIRING_CODE_LENGTH)

internal fun isCompletePairingCode(code: String): Boolean = code.length == PAIRING_CODE_LENGTH

/**
 * Returns current unchanged for a non-digit character or once six digits are present.
 */
internal fun appendPairingDigit(
  current: String,
  digit: Char,
): String =
  if (current.length < PAIRING_CODE_LENGTH && digit.isDigit()) current + digit else current

internal fun removeLastPairingDigit(current: String): String = current.dropLast(1)

internal fun useWidePairingLayout(
  maxWidthDp: Int,
  maxHeightDp: Int,
): Boolean =
  useWideKeypadLayout(
    maxWidthDp = maxWidthDp,
    maxHeightDp = maxHeightDp,
    minWidthDp = WIDE_PAIRING_MIN_WIDTH_DP,
    minKeyDp = WIDE_PAIRING_MIN_KEY_DP,
    maxKeyDp = WIDE_PAIRING_MAX_KEY_DP,
  )

/**
 * Unlike the layout check, passes only the maximum key size; the minimum width and minimum key
 * size are not used here.
 */
internal fun widePairingKeySizeDp(
  maxWidthDp: Int,
  maxHeightDp: Int,
): Int =
  wideKeypadSizeDp(
    maxWidthDp = maxWidthDp,
    maxHeightDp = maxHeightDp,
    maxKeyDp = WIDE_PAIRING_MAX_KEY_DP,
  )

internal const val WIDE_PAIRING_MIN_WIDTH_DP = 600
internal const val WIDE_PAIRING_MIN_KEY_DP = 72
internal const val WIDE_PAIRING_MAX_KEY_DP = 96

/**
 * Paired yields null, meaning there is no message; with no else branch, the when must cover every
 * outcome.
 */
internal fun pairingMessage(outcome: PairOutcome): String? =
  when (outcome) {
    PairOutcome.Paired -> null
    PairOutcome.InvalidCode ->
      "Code ungültig oder abgelaufen. Bitte hol dir einen neuen Code aus der Theke."
    PairOutcome.Unreachable ->
      "Keine Verbindung. Bitte prüfe das Internet und versuche es erneut."
  }
