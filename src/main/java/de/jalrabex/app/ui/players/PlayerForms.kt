/*
 * Provides the player admin's create form, rename dialog and PIN reveal dialog. Each keeps its
 * field text, a busy flag and a message in remembered state. Each runs its suspending work in a
 * coroutine scope tied to its own composition, so leaving the screen cancels it. Success is
 * reported through a callback, while failures stay in the form as red text. The create form hands
 * an issued PIN on to its caller. PinRevealDialog shows such a PIN and prints the access slip with
 * the printer settings saved at that moment.
 */
package de.jalrabex.app.ui.players

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import de.jalrabex.app.data.AppRepository
import de.jalrabex.app.data.PlayerMutationResult
import de.jalrabex.app.data.PlayerPinResult
import de.jalrabex.app.data.model.AdminPlayerDto
import de.jalrabex.app.printer.PrintResult
import de.jalrabex.app.printer.PrinterModule
import de.jalrabex.app.printer.PrinterSettingsStore
import de.jalrabex.app.printer.SlipFormatter
import de.jalrabex.app.ui.common.SecureFlagEffect
import de.jalrabex.app.ui.kiosk.KioskColors
import de.jalrabex.app.ui.kiosk.KioskPanel
import de.jalrabex.app.ui.kiosk.KioskPrimaryButton
import de.jalrabex.app.ui.shell.SettingsTextField
import de.jalrabex.app.ui.spieler.playerDisplayName
import java.time.LocalDateTime
import kotlinx.coroutines.launch

/** Creates a player; on success the fields are cleared and the issued PIN goes to [onCreated]. */
@Composable
internal fun CreatePlayerForm(
    enabled: Boolean,
    onActivity: () -> Unit,
    onCreate: suspend (String, String) -> PlayerPinResult,
    onCreated: (PlayerPinResult.Issued, String) -> Unit,
) {
    // The fields keep their text after a failed create, so the admin can correct it and retry.
    var firstName by remember { mutableStateOf("") }
    var lastName by remember { mutableStateOf("") }
    // Blocks a second create while one runs and switches the button label.
    var saving by remember { mutableStateOf(false) }
    var message by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    fun create() {
        if (saving) return
        saving = true
        message = null
        // The names go to onCreate exactly as typed, untrimmed.
        scope.launch {
            when (val result = onCreate(firstName, lastName)) {
                is PlayerPinResult.Issued -> {
                    // The display name is built before the fields are cleared, so it still carries
                    // the submitted names.
                    onCreated(result, playerDisplayName(firstName, lastName))
                    firstName = ""
                    lastName = ""
                }
                else -> message = createPlayerMessage(result)
            }
            // Runs after both outcomes. If the form leaves composition first, the scope is
            // cancelled and this line never runs.
            saving = false
        }
    }

    KioskPanel(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(
                text = "Neuer Spieler",
                color = Color.White,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleLarge,
            )
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                SettingsTextField(
                    value = firstName,
                    onValueChange = {
                        onActivity()
                        firstName = it
                    },
                    label = "Vorname",
                    modifier = Modifier.weight(1f),
                )
                SettingsTextField(
                    value = lastName,
                    onValueChange = {
                        onActivity()
                        lastName = it
                    },
                    label = "Nachname",
                    modifier = Modifier.weight(1f),
                )
            }
            // enabled also comes from the caller, so the form can be locked from outside even
            // while no create is running.
            KioskPrimaryButton(
                text = if (saving) "Wird angelegt ..." else "Spieler anlegen",
                onClick = ::create,
                enabled = enabled && !saving,
            )
            message?.let { PlayerFormMessage(it, danger = true) }
        }
    }
}

/** Renames a player; the dialog stays open with the message until [onSave] reports Saved. */
@Composable
internal fun EditPlayerDialog(
    player: AdminPlayerDto,
    onActivity: () -> Unit,
    onSave: suspend (String, String) -> PlayerMutationResult,
    onSaved: () -> Unit,
    onCancel: () -> Unit,
) {
    // The fields start from the player's current names and live only as long as this dialog.
    var firstName by remember { mutableStateOf(player.firstName) }
    var lastName by remember { mutableStateOf(player.lastName) }
    var saving by remember { mutableStateOf(false) }
    var message by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    // Tapping outside or pressing back calls onCancel too, even while a save is running.
    AlertDialog(
        onDismissRequest = onCancel,
        containerColor = KioskColors.panelNavy,
        titleContentColor = Color.White,
        title = { Text("Spieler bearbeiten", fontWeight = FontWeight.Bold) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                SettingsTextField(
                    value = firstName,
                    onValueChange = {
                        onActivity()
                        firstName = it
                    },
                    label = "Vorname",
                )
                SettingsTextField(
                    value = lastName,
                    onValueChange = {
                        onActivity()
                        lastName = it
                    },
                    label = "Nachname",
                )
                message?.let { PlayerFormMessage(it, danger = true) }
            }
        },
        confirmButton = {
            KioskPrimaryButton(
                text = if (saving) "Wird gespeichert ..." else "Speichern",
                onClick = {
                    saving = true
                    message = null
                    scope.launch {
                        // onSave suspends here. saving is reset before the result is checked, so
                        // the button comes back after a failure.
                        val result = onSave(firstName, lastName)
                        saving = false
                        // Only Saved closes the dialog through onSaved; any other result stays in
                        // the dialog as text from playerMutationMessage.
                        if (result == PlayerMutationResult.Saved) onSaved() else message = playerMutationMessage(result)
                    }
                },
                enabled = !saving,
            )
        },
        dismissButton = { PlayerAdminButton("Abbrechen", onCancel) },
    )
}

/**
 * Shows a freshly issued PIN once and prints the access slip, by itself when [autoPrint] is set.
 */
@Composable
internal fun PinRevealDialog(
    repository: AppRepository,
    accessToken: String,
    playerId: Long,
    playerName: String,
    pin: String,
    clubName: String?,
    autoPrint: Boolean,
    onActivity: () -> Unit,
    onUnauthorized: () -> Unit,
    onClose: () -> Unit,
) {
    // Die PIN steht hier im Klartext.
    SecureFlagEffect()

    // Captured for the settings store and the printer lookup inside printSlip.
    val context = LocalContext.current
    // Blocks a second print while one runs and switches the button label.
    var printing by remember { mutableStateOf(false) }
    // null means no print has been tried yet. It is reset at the start of each print, so an old
    // result is not shown during a retry.
    var printResult by remember { mutableStateOf<PrintResult?>(null) }
    val scope = rememberCoroutineScope()

    // Printer settings are read per print, so the slip carries the welcome text saved at that time.
    fun printSlip() {
        if (printing) return
        onActivity()
        printing = true
        printResult = null
        scope.launch {
            val settings = PrinterSettingsStore(context).load()
            // The slip carries the PIN in clear text, together with the club and player names and
            // the current local time.
            val slip = SlipFormatter.zugangsdatenSlip(
                tenantName = clubName,
                playerName = playerName,
                pin = pin,
                printedAt = LocalDateTime.now(),
                welcomeText = settings.welcomeText,
            )
            // The printer is looked up from the context on each print, and its result replaces the
            // message under the PIN.
            printResult = PrinterModule.printer(context).printDocument(settings, slip)
            printing = false
        }
    }

    // Keyed on Unit, so the automatic print runs once when the dialog appears, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        if (autoPrint) printSlip()
    }

    AlertDialog(
        onDismissRequest = onClose,
        containerColor = KioskColors.panelNavy,
        titleContentColor = Color.White,
        textContentColor = KioskColors.muted,
        title = { Text("PIN für $playerName", fontWeight = FontWeight.Bold) },
        text = {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // The shown PIN goes through spacedPin, while the slip receives the raw pin
                // string.
                Text(
                    text = spacedPin(pin),
                    color = KioskColors.gold,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.displayMedium,
                )
                Text("Die PIN wird nur jetzt angezeigt. Gib sie dem Spieler oder drucke die Zugangsdaten.")
                // A local val lets the branches smart cast the delegated state to Success or
                // Failure.
                when (val result = printResult) {
                    is PrintResult.Success -> PlayerFormMessage("Gedruckt auf ${result.printerLabel}.", danger = false)
                    is PrintResult.Failure -> PlayerFormMessage(result.message, danger = true)
                    null -> Unit
                }
            }
        },
        confirmButton = { KioskPrimaryButton("Fertig", onClose) },
        dismissButton = {
            PlayerAdminButton(if (printing) "Wird gedruckt ..." else "Zugangsdaten drucken", ::printSlip, enabled = !printing)
        },
    )
}
