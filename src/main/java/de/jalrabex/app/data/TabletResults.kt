package de.jalrabex.app.data

import de.jalrabex.app.data.model.TabletPlayerHandoffResponse
import java.net.HttpURLConnection

/** Maps the handoff response DTO onto the app's [HandyHandoffResult]. */
internal fun TabletPlayerHandoffResponse.toHandyHandoffResult(): HandyHandoffResult.Loaded =
  HandyHandoffResult.Loaded(
    pairUrl = pairUrl,
    code = code,
    roundId = roundId,
    expiresAt = expiresAt,
    expiresInSeconds = expiresIn,
  )

/**
 * Classifies a non-success pairing response. HTTP 4xx means the code was rejected
 * (`InvalidCode`); anything else is transient (`Unreachable`).
 */
internal fun classifyPairFailure(httpStatus: Int): PairOutcome =
  if (httpStatus in 400..499) PairOutcome.InvalidCode else PairOutcome.Unreachable

/**
 * Classifies a non-success login response. HTTP 429 is its own bucket (`LockedOut`), other
 * 4xx means a wrong code (`WrongPin`), and everything else is `Unreachable`.
 */
internal fun classifyLoginFailure(httpStatus: Int): LoginResult =
  when (httpStatus) {
    // Checked before the 4xx range so a 429 reports LockedOut instead of WrongPin; swapping the
    // branches would hide lockouts.
    429 -> LoginResult.LockedOut
    in 400..499 -> LoginResult.WrongPin
    else -> LoginResult.Unreachable
  }

/**
 * Classifies a non-success handoff response. HTTP 400/404 mean the round is no longer valid
 * (`InvalidRound`), 401/403 mean the request was not authorized (`Unauthorized`), and
 * anything else is transient (`Unreachable`).
 */
internal fun classifyHandyHandoffFailure(httpStatus: Int): HandyHandoffResult =
  when (httpStatus) {
    // Only these four statuses get their own bucket; other 4xx such as 409 or 422 fall through to
    // Unreachable, unlike the pairing and login classifiers.
    HttpURLConnection.HTTP_NOT_FOUND, HttpURLConnection.HTTP_BAD_REQUEST -> HandyHandoffResult.InvalidRound
    HttpURLConnection.HTTP_UNAUTHORIZED, HttpURLConnection.HTTP_FORBIDDEN ->
      HandyHandoffResult.Unauthorized
    else -> HandyHandoffResult.Unreachable
  }
