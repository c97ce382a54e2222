/*
 * Changes the player's PIN by sending the current and new PIN with the session token, then
 * reflects the settings result in caller-owned state. Success empties the current, new and repeat
 * fields and confirms. Failures leave the fields as typed and only set a message. saving is reset
 * last.
 */
package de.jalrabex.app.ui.shell

import androidx.compose.runtime.MutableState
import de.jalrabex.app.data.AppRepository
import de.jalrabex.app.data.SettingsResult
import de.jalrabex.app.ui.spieler.PlayerSession

internal suspend fun savePlayerPin(
    repository: AppRepository,
    session: PlayerSession,
    currentPin: MutableState<String>,
    newPin: MutableState<String>,
    repeatPin: MutableState<String>,
    message: MutableState<String>,
    saving: MutableState<Boolean>,
) {
    // repeatPin is not sent, only cleared on success.
    when (
        repository.updatePlayerPin(
            sessionToken = session.sessionToken,
            currentPin = currentPin.value,
            newPin = newPin.value,
        )
    ) {
        SettingsResult.Saved -> {
            currentPin.value = ""
            newPin.value = ""
            repeatPin.value = ""
            message.value = "PIN gespeichert."
        }
        // The player PIN is reported as four digits, unlike the eight-digit admin tablet PIN.
        SettingsResult.InvalidInput -> message.value = "Bitte gib vier Ziffern ein."
        // Here Unauthorized means the current PIN was rejected, not an expired session as in
        // savePlayerName.
        SettingsResult.Unauthorized -> message.value = "Aktuelle PIN stimmt nicht."
        SettingsResult.Unreachable -> message.value = "Speichern nicht möglich. Bitte Verbindung prüfen."
        else -> message.value = "PIN konnte nicht gespeichert werden."
    }
    saving.value = false
}
