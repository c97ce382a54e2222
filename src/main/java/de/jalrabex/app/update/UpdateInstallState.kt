/*
 * Install lifecycle stages; each wireName is the string stored under the status preference key.
 */
package de.jalrabex.app.update

enum class UpdateInstallState(val wireName: String) {
    Offered("offered"),
    Downloaded("downloaded"),
    Validated("validated"),
    Committed("committed"),
    PendingUserAction("pending_user_action"),
    Installed("installed"),
    Failed("failed"),
}
