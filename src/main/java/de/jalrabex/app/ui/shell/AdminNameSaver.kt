/*
 * Saves an admin's display name through the repository and reports the outcome through Compose
 * state that the caller owns. The name field, message text and saving flag are passed in as
 * MutableState, so the calling UI sees each change. Each SettingsResult is turned into a German
 * status message.
 */
package de.jalrabex.app.ui.shell

import androidx.compose.runtime.MutableState

import de.jalrabex.app.data.AdminSession
import de.jalrabex.app.data.AppRepository
import de.jalrabex.app.data.SettingsResult

internal class AdminNameSaver(
    private val repository: AppRepository,
    private val session: AdminSession,
    private val onUpdated: (AdminSession) -> Unit,
    private val displayName: MutableState<String>,
    private val message: MutableState<String>,
    private val saving: MutableState<Boolean>,
) {
    suspend fun save() {
        // The current text of the field is read only when the call starts. Later edits are not
        // part of this save.
        when (val result = repository.updateAdminProfile(session.accessToken, displayName.value)) {
            is SettingsResult.AdminProfileSaved -> {
                // The session copy takes the display name returned by the repository, not the
                // typed text, so the caller stores the saved value.
                onUpdated(session.copy(displayName = result.displayName))
                message.value = "Name gespeichert."
            }

            SettingsResult.InvalidInput -> message.value = "Bitte gib einen Namen ein."
            SettingsResult.Unauthorized -> message.value = "Session abgelaufen. Bitte neu anmelden."
            SettingsResult.Unreachable -> message.value = "Speichern nicht möglich. Bitte Verbindung prüfen."
            else -> message.value = "Name konnte nicht gespeichert werden."
        }
        // Runs after every branch of the when, including the fallback, so the saving flag is
        // cleared whatever the result.
        saving.value = false
    }
}
