/*
 * Sealed PIN login outcomes; only Success carries data, the session token and its lifetime in
 * seconds.
 */
package de.jalrabex.app.data

/** Outcome of device PIN login. */
sealed interface LoginResult {
    data class Success(
        val sessionToken: String,
        val expiresInSeconds: Long,
    ) : LoginResult

    data object WrongPin : LoginResult

    data object LockedOut : LoginResult

    data object DeviceRejected : LoginResult

    data object Unreachable : LoginResult
}
