/*
 * Outcomes of an admin login: a session, or one of three failure kinds.
 */
package de.jalrabex.app.data

sealed interface AdminAuthResult {
    data class Success(val session: AdminSession) : AdminAuthResult
    data object InvalidCredentials : AdminAuthResult
    data object Locked : AdminAuthResult
    data object Unreachable : AdminAuthResult
}
