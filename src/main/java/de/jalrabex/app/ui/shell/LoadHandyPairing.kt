/*
 * Requests a phone handoff for the player's session token and writes the outcome into Compose
 * state owned by the caller. A loaded result is stored with an expiry label and a cleared danger
 * flag. Each failure sets a German error message and raises the danger flag instead. The creating
 * flag is reset at the end.
 */
package de.jalrabex.app.ui.shell

import androidx.compose.runtime.MutableState
import de.jalrabex.app.data.AppRepository
import de.jalrabex.app.data.HandyHandoffResult
import de.jalrabex.app.ui.spieler.PlayerSession

internal suspend fun loadHandyPairing(
    repository: AppRepository,
    session: PlayerSession,
    handoff: MutableState<HandyHandoffResult.Loaded?>,
    message: MutableState<String>,
    danger: MutableState<Boolean>,
    creating: MutableState<Boolean>,
) {
    // handoff is only written on Loaded, so any earlier value stays in place when a failure
    // message is set.
    when (val result = repository.handyHandoff(session.sessionToken)) {
        is HandyHandoffResult.Loaded -> {
            handoff.value = result
            // The message doubles as the expiry hint, built by handyPairingExpiryLabel from the
            // seconds the repository returned.
            message.value = handyPairingExpiryLabel(result.expiresInSeconds)
            danger.value = false
        }
        HandyHandoffResult.InvalidRound -> {
            message.value = "QR konnte nicht erzeugt werden. Bitte neu anmelden."
            danger.value = true
        }
        HandyHandoffResult.Unauthorized -> {
            message.value = "Session abgelaufen. Bitte neu anmelden."
            danger.value = true
        }
        HandyHandoffResult.Unreachable -> {
            message.value = "QR konnte nicht erzeugt werden. Bitte Verbindung prüfen."
            danger.value = true
        }
    }
    // Runs after every branch, so creating ends false whichever result arrived.
    creating.value = false
}
