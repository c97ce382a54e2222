/*
 * Closed set of results an update-install attempt can report; only Failed carries data, a failure
 * message.
 */
package de.jalrabex.app.update

sealed interface AppUpdateInstallOutcome {
    data object Started : AppUpdateInstallOutcome
    data object AlreadyInstalling : AppUpdateInstallOutcome
    data object Backoff : AppUpdateInstallOutcome
    data object NotRelevant : AppUpdateInstallOutcome
    data class Failed(val message: String) : AppUpdateInstallOutcome
}
