/*
 * Map failed HTTP statuses to login and settings result types.
 */
package de.jalrabex.app.data

fun classifyAdminLoginFailure(httpStatus: Int): AdminAuthResult =
    when {
        // Checked before the range below because 429 lies inside 400..499. For example, 401 gives
        // InvalidCredentials and 503 gives Unreachable.
        httpStatus == 429 -> AdminAuthResult.Locked
        httpStatus in 400..499 -> AdminAuthResult.InvalidCredentials
        else -> AdminAuthResult.Unreachable
    }

fun classifySettingsFailure(httpStatus: Int): SettingsResult =
    when (httpStatus) {
        401, 403 -> SettingsResult.Unauthorized
        // Auth codes first, then 400 and 422 as bad input; any other status is Unreachable.
        400, 422 -> SettingsResult.InvalidInput
        else -> SettingsResult.Unreachable
    }
