/*
 * Sends the admin's current password and new tablet PIN to the repository and maps the settings
 * result onto caller-owned state. On success all three input fields are emptied and a confirmation
 * is shown. On any other result the fields keep their text and only the message changes. saving is
 * cleared last.
 */
package de.jalrabex.app.ui.shell

import androidx.compose.runtime.MutableState
import de.jalrabex.app.data.AdminSession
import de.jalrabex.app.data.AppRepository
import de.jalrabex.app.data.SettingsResult

internal suspend fun saveAdminTabletPin(
    repository: AppRepository,
    session: AdminSession,
    currentPassword: MutableState<String>,
    newPin: MutableState<String>,
    repeatPin: MutableState<String>,
    message: MutableState<String>,
    saving: MutableState<Boolean>,
) {
    // Only the current password and the new PIN are sent; repeatPin is touched here only when
    // clearing.
    when (
        repository.setAdminTabletPin(
            accessToken = session.accessToken,
            currentPassword = currentPassword.value,
            pin = newPin.value,
        )
    ) {
        SettingsResult.Saved -> {
            currentPassword.value = ""
            newPin.value = ""
            repeatPin.value = ""
            message.value = "PIN gespeichert."
        }

        // InvalidInput is reported as a PIN format problem, asking for eight digits.
        SettingsResult.InvalidInput -> message.value = "Bitte gib acht Ziffern ein."
        // Unauthorized means the current password was rejected.
        SettingsResult.Unauthorized -> message.value = "Aktuelles Passwort stimmt nicht."
        SettingsResult.Unreachable -> message.value = "Speichern nicht möglich. Bitte Verbindung prüfen."
        else -> message.value = "PIN konnte nicht gespeichert werden."
    }
    saving.value = false
}
