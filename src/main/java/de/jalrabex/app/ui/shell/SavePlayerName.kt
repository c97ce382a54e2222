/*
 * Submits first and last name with the player's session token. On success the caller receives a
 * copy of the session carrying the player the repository returned, so the saved name reaches the
 * rest of the UI. Failures only set a message. The name fields are never cleared, and saving is
 * reset at the end.
 */
package de.jalrabex.app.ui.shell

import androidx.compose.runtime.MutableState
import de.jalrabex.app.data.AppRepository
import de.jalrabex.app.data.SettingsResult
import de.jalrabex.app.ui.spieler.PlayerSession

internal suspend fun savePlayerName(
    repository: AppRepository,
    session: PlayerSession,
    onUpdated: (PlayerSession) -> Unit,
    firstName: MutableState<String>,
    lastName: MutableState<String>,
    message: MutableState<String>,
    saving: MutableState<Boolean>,
) {
    when (
        val result = repository.updatePlayerProfile(
            sessionToken = session.sessionToken,
            firstName = firstName.value,
            lastName = lastName.value,
        )
    ) {
        is SettingsResult.PlayerProfileSaved -> {
            // copy keeps the session token and other fields and replaces only player.
            onUpdated(session.copy(player = result.player))
            message.value = "Name gespeichert."
        }
        // InvalidInput is shown as a missing first name.
        SettingsResult.InvalidInput -> message.value = "Bitte gib einen Vornamen ein."
        SettingsResult.Unauthorized -> message.value = "Session abgelaufen. Bitte neu anmelden."
        SettingsResult.Unreachable -> message.value = "Speichern nicht möglich. Bitte Verbindung prüfen."
        else -> message.value = "Name konnte nicht gespeichert werden."
    }
    // Reached after every branch, so saving ends false whichever result arrived.
    saving.value = false
}
