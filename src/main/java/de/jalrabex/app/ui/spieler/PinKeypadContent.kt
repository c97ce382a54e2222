package de.jalrabex.app.ui.spieler

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import de.jalrabex.app.data.LoginResult
import de.jalrabex.app.data.model.TabletPlayerDto
import de.jalrabex.app.ui.kiosk.KioskDimens
import de.jalrabex.app.ui.kiosk.KioskNumericKeypad

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Mitte-Inhalt der PIN-Eingabe: Spieler-iPad-Panel links, Keypad rechts. */
@Composable
internal fun PinKeypadContent(
    player: TabletPlayerDto,
    onCancel: () -> Unit,
    keySize: Float,
    scope: CoroutineScope,
    onLogin: suspend (String) -> LoginResult,
    onAuthenticated: (LoginResult.Success) -> Unit,
    onDeviceRejected: () -> Unit,
    pin: MutableState<String>,
    message: MutableState<String?>,
    submitting: MutableState<Boolean>,
    autoSubmitting: MutableState<Boolean>,
) {
    // The 32 dp padding keeps the content away from the screen edges.
    Box(
        Modifier.fillMaxSize().padding(32.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The row is capped at 980 dp so the panel and keypad stay side by side with 40 dp between
        // them. On wider screens the outer Box centres the row.
        Row(
            Modifier.widthIn(max = 980.dp).fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(40.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The panel only gets the digit count, not the PIN itself. The keypad below reads the
            // PIN again, together with the submitting and auto-submitting flags, each time it
            // builds its enabled state.
            // While a login is running, the panel gets the submitting state, and the keypad turns
            // off submit and the other keys for both manual and automatic submits. This stops a
            // second login for the same PIN. Submit also needs a complete PIN. maxLength is 4 and
            // backspace clears the whole PIN, not just the last digit.

            // Spieler-iPad-Panel links.
            PinPanel(
                modifier =
                    Modifier.width(KioskDimens.pinPanelWidth)
                        .height(KioskDimens.pinPanelHeight),
                player = player,
                pinLength = pin.value.length,
                message = message.value,
                submitting = submitting.value,
                onCancel = onCancel,
            )

            // Keypad rechts — eigene Zelle neben dem Panel.
            KioskNumericKeypad(
                value = pin.value,
                maxLength = PLAYER_PIN_LENGTH,
                confirmEnabled =
                    !submitting.value &&
                        !autoSubmitting.value &&
                        isCompletePin(pin.value),
                onDigit = { key -> pin.value = appendPinDigit(pin.value, key) },
                onBackspace = { pin.value = "" },
                onConfirm = {
                    submit(
                        scope,
                        submitting,
                        pin,
                        message,
                        autoSubmitting,
                        onLogin,
                        onAuthenticated,
                        onDeviceRejected,
                    )
                },
                enabled = !submitting.value && !autoSubmitting.value,
                keyHeight = (1.54f * keySize).dp,
                confirmContentDescription = "Anmelden",
            )
        }
    }
}

/**
 * Sends a complete PIN once. Guards against a double send: the auto-submit timer and the OK key
 * may both reach here, and only the first call while not submitting proceeds.
 */
internal fun submit(
    scope: CoroutineScope,
    submitting: MutableState<Boolean>,
    pin: MutableState<String>,
    message: MutableState<String?>,
    autoSubmitting: MutableState<Boolean>,
    onLogin: suspend (String) -> LoginResult,
    onAuthenticated: (LoginResult.Success) -> Unit,
    onDeviceRejected: () -> Unit,
) {
    if (submitting.value || !isCompletePin(pin.value)) return
    message.value = null
    submitting.value = true
    // Cleared before launching because submitting now drives the auto-submit effect into its else
    // branch anyway; keeping both flags in step avoids a stale auto-submit state.
    autoSubmitting.value = false
    scope.launch {
        when (val result = onLogin(pin.value)) {
            is LoginResult.Success -> onAuthenticated(result)
            LoginResult.DeviceRejected -> onDeviceRejected()
            else -> {
                submitting.value = false
                autoSubmitting.value = false
                message.value = loginMessage(result)
                pin.value = ""
            }
        }
    }
}
