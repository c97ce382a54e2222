/*
 * Sealed local unlock outcomes; none carries data, so each is a singleton object.
 */
package de.jalrabex.app.data

/** Outcome of local admin unlock. */
sealed interface LocalAdminUnlockResult {
    data object Unlocked : LocalAdminUnlockResult

    data object InvalidCredentials : LocalAdminUnlockResult

    data object Locked : LocalAdminUnlockResult

    data object NotConfigured : LocalAdminUnlockResult
}
