/*
 * Builds the settings screens of the kiosk shell: header, kiosk-mode controls, receipt-printer
 * setup and the account forms for admins (name, tablet PIN) and players (name, PIN, phone
 * pairing). Each form keeps its inputs and its busy flag in remembered MutableStates. On a tap it
 * sets the flag to true and launches a suspend helper in the composable's scope, passing the state
 * objects themselves. Clearing the flag and writing the result message is therefore left to those
 * helpers. Every user interaction calls onActivity before anything else. SettingsForms places the
 * forms side by side or stacked depending on the width the caller measured.
 */
package de.jalrabex.app.ui.shell

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import de.jalrabex.app.data.AdminSession
import de.jalrabex.app.data.AppRepository
import de.jalrabex.app.data.HandyHandoffResult
import de.jalrabex.app.printer.DiscoveredPrinter
import de.jalrabex.app.printer.PrintResult
import de.jalrabex.app.printer.PrinterErrorMessage
import de.jalrabex.app.printer.PrinterModule
import de.jalrabex.app.printer.PrinterSettings
import de.jalrabex.app.printer.PrinterSettingsStore
import de.jalrabex.app.ui.kiosk.KioskColors
import de.jalrabex.app.ui.kiosk.KioskDimens
import de.jalrabex.app.ui.kiosk.KioskPanel
import de.jalrabex.app.ui.kiosk.KioskPrimaryButton
import de.jalrabex.app.ui.spieler.PlayerSession
import kotlinx.coroutines.launch

/**
 * A title row with an optional subtitle and a close button; onDismiss is the only action.
 */
@Composable
internal fun SettingsHeader(subtitle: String, onDismiss: () -> Unit) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text("Einstellungen", color = Color.White, style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
            // A blank subtitle, including one of only spaces, drops the second line entirely.
            if (subtitle.isNotBlank()) {
                Text(subtitle, color = KioskColors.muted, style = MaterialTheme.typography.titleMedium)
            }
        }
        TextButton(onClick = onDismiss, colors = ButtonDefaults.textButtonColors(contentColor = KioskColors.gold)) {
            Text("Schließen", style = MaterialTheme.typography.titleMedium)
        }
    }
}

/**
 * The switch is controlled: it shows the caller's enabled value and only reports changes, so it
 * flips only when the caller passes the new value back. deviceOwner changes just the explanatory
 * text, not the controls.
 */
@Composable
internal fun KioskModeForm(
    enabled: Boolean,
    deviceOwner: Boolean,
    onEnabledChange: (Boolean) -> Unit,
    onOpenAndroidSettings: () -> Unit,
    onOpenHomeSettings: () -> Unit,
    onActivity: () -> Unit,
    modifier: Modifier = Modifier,
) {
    SettingsPanel(title = "Kiosk-Modus", modifier = modifier) {
        // onActivity runs before the change is handed on, on every toggle.
        SettingsSwitchRow(
            label = "Tablet im Kiosk-Modus sperren",
            checked = enabled,
            onCheckedChange = {
                onActivity()
                onEnabledChange(it)
            },
        )
        SettingsMessage(
            if (deviceOwner) {
                "Device Owner aktiv: Der Kiosk-Modus sperrt Home-Taste und Statusleiste ohne Rückfrage."
            } else {
                "Kein Device Owner: Android fragt beim Sperren nach der Bildschirmfixierung."
            },
        )
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // Both buttons only forward to the caller's callbacks; what they open is decided
            // there.
            SettingsSecondaryButton("Android-Einstellungen", onClick = {
                onActivity()
                onOpenAndroidSettings()
            })
            SettingsSecondaryButton("Home-App wählen", onClick = {
                onActivity()
                onOpenHomeSettings()
            })
        }
    }
}

/**
 * The printer values live in MutableStates until saved; discovery and the test print use these
 * unsaved values, so a printer can be tried before it is stored.
 */
@Composable
internal fun PrinterSettingsPanel(
    onActivity: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Everything remembered below is created once per composition of this panel.
    val context = LocalContext.current
    val store = remember { PrinterSettingsStore(context) }
    val printer = remember { PrinterModule.printer(context) }
    // The stored settings are read once. Later saves made elsewhere are not picked up while the
    // panel stays on screen.
    val saved = remember { store.load() }
    val ipAddress = remember { mutableStateOf(saved.ipAddress) }
    val printerName = remember { mutableStateOf(saved.printerName) }
    val printerEnabled = remember { mutableStateOf(saved.enabled) }
    val autoPrintPlayerCreate = remember { mutableStateOf(saved.autoPrintPlayerCreate) }
    val autoPrintPinReset = remember { mutableStateOf(saved.autoPrintPinReset) }
    val welcomeText = remember { mutableStateOf(saved.welcomeText) }
    // Filled by discovery. Saving does not clear it; it lasts as long as the panel stays composed.
    val discovered = remember { mutableStateOf<List<DiscoveredPrinter>>(emptyList()) }
    // danger and message are shared by discovery, test print and save, so the last one to finish
    // decides the shown text.
    val danger = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf("") }
    val discovering = remember { mutableStateOf(false) }
    val printing = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // Builds PrinterSettings from the current field values each time it is called. The test print
    // therefore uses what was entered when printTest starts, saved or not.
    fun settings() = currentSettings(ipAddress, printerName, printerEnabled, autoPrintPlayerCreate, autoPrintPinReset, welcomeText)

    SettingsPanel(title = "Bondrucker", modifier = modifier) {
        // PrinterSettingsBoxContent runs inside this box's constraints scope and receives the IP
        // and name states, so it can both show and change them.
        BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
            PrinterSettingsBoxContent(onActivity = onActivity, ipAddress = ipAddress, printerName = printerName)
        }
        // The switches and the text field change only local state; nothing is stored until
        // Speichern is tapped.
        SettingsSwitchRow("Drucker aktiv", printerEnabled.value, onCheckedChange = {
            onActivity()
            printerEnabled.value = it
        })
        SettingsSwitchRow("Bon beim Anlegen eines Spielers drucken", autoPrintPlayerCreate.value, onCheckedChange = {
            onActivity()
            autoPrintPlayerCreate.value = it
        })
        SettingsSwitchRow("Bon beim Zurücksetzen einer PIN drucken", autoPrintPinReset.value, onCheckedChange = {
            onActivity()
            autoPrintPinReset.value = it
        })
        SettingsTextField(
            value = welcomeText.value,
            onValueChange = {
                onActivity()
                welcomeText.value = it
            },
            label = "Begrüßungstext auf dem Bon",
        )
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
            // Disabled while discovering, so only one search runs at a time. The form never clears
            // the flag itself.
            SettingsSecondaryButton(
                text = if (discovering.value) "Suche läuft ..." else "Drucker suchen",
                enabled = !discovering.value,
                onClick = {
                    onActivity()
                    discovering.value = true
                    scope.launch {
                        // Receives the state objects, not their values, so it can write results,
                        // messages and the discovering flag back into the form.
                        discoverPrinters(
                            printer, ipAddress, printerName, printerEnabled, autoPrintPlayerCreate, autoPrintPinReset,
                            welcomeText, discovered, danger, message, discovering,
                        )
                    }
                },
            )
            SettingsSecondaryButton(
                text = if (printing.value) "Druckt ..." else "Testdruck",
                enabled = !printing.value,
                onClick = {
                    onActivity()
                    printing.value = true
                    scope.launch {
                        // runCatching turns an exception from printTest into a failed Result. A
                        // null from getOrNull then means "threw", as opposed to a returned
                        // Failure.
                        val result = runCatching { printer.printTest(settings()) }
                        val printed = result.getOrNull()
                        // Only a returned Success counts as good. A returned Failure and a thrown
                        // exception both show the message in danger colour.
                        danger.value = printed !is PrintResult.Success
                        message.value = when (printed) {
                            is PrintResult.Success -> "Testdruck an ${printed.printerLabel} gesendet."
                            is PrintResult.Failure -> printed.message
                            // The exception is turned into a user text by PrinterErrorMessage,
                            // with the given fallback text passed along.
                            null -> PrinterErrorMessage.toPrinterUiMessage(result.exceptionOrNull(), "Testdruck fehlgeschlagen.")
                        }
                        // Reset after every outcome, so the button becomes usable again.
                        printing.value = false
                    }
                },
            )
            // Saving happens right away in the click handler. It stores exactly what settings()
            // reads at that moment and overwrites any earlier test or discovery message.
            KioskPrimaryButton(text = "Speichern", onClick = {
                onActivity()
                store.save(settings())
                danger.value = false
                message.value = "Druckereinstellungen gespeichert."
            })
        }
        // Each found printer is a tappable line. A tap copies only its IP address into the form
        // and neither saves it nor sets the name.
        discovered.value.forEach { found ->
            Text(
                text = "${found.name} · ${found.ipAddress}",
                color = Color.White,
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        onActivity()
                        ipAddress.value = found.ipAddress
                    }
                    .padding(vertical = 6.dp),
            )
        }
        // Empty until the first action, so the panel starts without a message line.
        SettingsMessage(message.value, danger.value)
    }
}

/** The printer settings as currently entered in the form, not yet saved. */
internal fun currentSettings(
    ipAddress: MutableState<String>,
    printerName: MutableState<String>,
    printerEnabled: MutableState<Boolean>,
    autoPrintPlayerCreate: MutableState<Boolean>,
    autoPrintPinReset: MutableState<Boolean>,
    welcomeText: MutableState<String>,
): PrinterSettings = PrinterSettings(
    ipAddress = ipAddress.value,
    printerName = printerName.value,
    enabled = printerEnabled.value,
    autoPrintPlayerCreate = autoPrintPlayerCreate.value,
    autoPrintPinReset = autoPrintPinReset.value,
    welcomeText = welcomeText.value,
)

/**
 * Shows the two admin forms side by side from 640.dp of available width upward, and stacked below
 * that.
 */
@Composable
internal fun BoxWithConstraintsScope.AdminPanelContent(
    repository: AppRepository,
    session: AdminSession,
    onUpdated: (AdminSession) -> Unit,
    onActivity: () -> Unit,
) {
    // The Modifier each lambda receives comes from SettingsForms and carries either the equal
    // share or the full width.
    SettingsForms(
        wide = maxWidth >= 640.dp,
        { AdminNameForm(repository, session, onUpdated, onActivity, it) },
        { AdminTabletPinForm(repository, session, onActivity, it) },
    )
}

/**
 * An editable display name, prefilled from the session. A null name starts as an empty field.
 */
@Composable
private fun AdminNameForm(
    repository: AppRepository,
    session: AdminSession,
    onUpdated: (AdminSession) -> Unit,
    onActivity: () -> Unit,
    modifier: Modifier,
) {
    // remember has no key, so a session change while the form is shown does not refill the field.
    val displayName = remember { mutableStateOf(session.displayName.orEmpty()) }
    val message = remember { mutableStateOf("") }
    val saving = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    SettingsPanel(title = "Dein Name", modifier = modifier) {
        SettingsTextField(displayName.value, { onActivity(); displayName.value = it }, "Anzeigename")
        // The save button is disabled while saving is true. That is the only guard against a
        // second submit, since the click handler itself doesn't check.
        SettingsSaveButton(saving.value) {
            onActivity()
            saving.value = true
            // The saver gets the states and onUpdated. It must write message and reset saving,
            // because this form never sets saving back to false.
            scope.launch { AdminNameSaver(repository, session, onUpdated, displayName, message, saving).save() }
        }
        SettingsMessage(message.value)
    }
}

/**
 * The admin form asks for the current password on a text keyboard and for the new PIN on a number
 * keyboard. The "8 Ziffern" appears only in the label; this form itself compares only the two new
 * entries.
 */
@Composable
private fun AdminTabletPinForm(
    repository: AppRepository,
    session: AdminSession,
    onActivity: () -> Unit,
    modifier: Modifier,
) = PinChangeForm(
    title = "Tablet-PIN",
    currentLabel = "Aktuelles Passwort",
    currentKeyboard = KeyboardType.Password,
    newLabel = "Neue PIN (8 Ziffern)",
    onActivity = onActivity,
    modifier = modifier,
) { currentPassword, newPin, repeatPin, message, saving ->
    saveAdminTabletPin(repository, session, currentPassword, newPin, repeatPin, message, saving)
}

/** Current secret, new PIN and its repeat; the savers leave the repeat check to this form. */
@Composable
private fun PinChangeForm(
    title: String,
    currentLabel: String,
    currentKeyboard: KeyboardType,
    newLabel: String,
    onActivity: () -> Unit,
    modifier: Modifier,
    save: suspend (
        current: MutableState<String>,
        newPin: MutableState<String>,
        repeatPin: MutableState<String>,
        message: MutableState<String>,
        saving: MutableState<Boolean>,
    ) -> Unit,
) {
    // All five values start empty and belong to this form instance; the save lambda receives them
    // as states.
    val current = remember { mutableStateOf("") }
    val newPin = remember { mutableStateOf("") }
    val repeatPin = remember { mutableStateOf("") }
    val message = remember { mutableStateOf("") }
    val saving = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    SettingsPanel(title = title, modifier = modifier) {
        // The current secret's keyboard type comes from the caller. Password and NumberPassword
        // are both masked by SettingsTextField.
        SettingsTextField(current.value, { onActivity(); current.value = it }, currentLabel, keyboardType = currentKeyboard)
        SettingsTextField(newPin.value, { onActivity(); newPin.value = it }, newLabel, keyboardType = KeyboardType.NumberPassword)
        SettingsTextField(repeatPin.value, { onActivity(); repeatPin.value = it }, "Neue PIN wiederholen", keyboardType = KeyboardType.NumberPassword)
        // A mismatch is caught here before any request. For example "1234" and "1243" set
        // PIN_REPEAT_MISMATCH and return, leaving saving false so the button stays enabled.
        SettingsSaveButton(saving.value) {
            onActivity()
            if (newPin.value != repeatPin.value) {
                message.value = PIN_REPEAT_MISMATCH
                return@SettingsSaveButton
            }
            // The flag is set only once the entries match. Clearing it is the save lambda's job.
            saving.value = true
            // Passing the states lets the saver clear the fields or set the message after the
            // request answers.
            scope.launch { save(current, newPin, repeatPin, message, saving) }
        }
        SettingsMessage(message.value)
    }
}

/**
 * Shows the three player forms side by side from 900.dp of available width upward, and stacked
 * below that.
 */
@Composable
internal fun BoxWithConstraintsScope.PlayerPanelContent(
    repository: AppRepository,
    session: PlayerSession,
    onActivity: () -> Unit,
    onUpdated: (PlayerSession) -> Unit,
) {
    // Three forms share the row, so each gets a third of the width minus the spacing.
    SettingsForms(
        wide = maxWidth >= 900.dp,
        { PlayerNameForm(repository, session, onUpdated, onActivity, it) },
        { PlayerPinForm(repository, session, onActivity, it) },
        { HandyPairingForm(repository, session, onActivity, it) },
    )
}

/**
 * Edits first and last name, prefilled once from the session's player.
 */
@Composable
private fun PlayerNameForm(
    repository: AppRepository,
    session: PlayerSession,
    onUpdated: (PlayerSession) -> Unit,
    onActivity: () -> Unit,
    modifier: Modifier,
) {
    // No remember key: a changed session while shown keeps the typed values.
    val firstName = remember { mutableStateOf(session.player.firstName) }
    val lastName = remember { mutableStateOf(session.player.lastName) }
    val message = remember { mutableStateOf("") }
    val saving = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    SettingsPanel(title = "Dein Name", modifier = modifier) {
        SettingsTextField(firstName.value, { onActivity(); firstName.value = it }, "Vorname")
        SettingsTextField(lastName.value, { onActivity(); lastName.value = it }, "Nachname")
        SettingsSaveButton(saving.value) {
            onActivity()
            saving.value = true
            // savePlayerName gets both name states and onUpdated, and is left to write message and
            // clear saving.
            scope.launch { savePlayerName(repository, session, onUpdated, firstName, lastName, message, saving) }
        }
        SettingsMessage(message.value)
    }
}

/**
 * For players the current secret is a PIN on a number keyboard. The "4 Ziffern" appears only in
 * the label.
 */
@Composable
private fun PlayerPinForm(
    repository: AppRepository,
    session: PlayerSession,
    onActivity: () -> Unit,
    modifier: Modifier,
) = PinChangeForm(
    title = "Deine PIN",
    currentLabel = "Aktuelle PIN",
    currentKeyboard = KeyboardType.NumberPassword,
    newLabel = "Neue PIN (4 Ziffern)",
    onActivity = onActivity,
    modifier = modifier,
) { currentPin, newPin, repeatPin, message, saving ->
    savePlayerPin(repository, session, currentPin, newPin, repeatPin, message, saving)
}

/** Shows the pairing link and code as text; the phone opens the link or types the code. */
@Composable
private fun HandyPairingForm(
    repository: AppRepository,
    session: PlayerSession,
    onActivity: () -> Unit,
    modifier: Modifier,
) {
    // Null until the first successful request; after that, the last result stays shown.
    val handoff = remember { mutableStateOf<HandyHandoffResult.Loaded?>(null) }
    val message = remember { mutableStateOf("") }
    val danger = remember { mutableStateOf(false) }
    val creating = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    SettingsPanel(title = "Aufs Handy holen", modifier = modifier) {
        SettingsMessage("Mit dem Handy weitertippen: Link öffnen oder Code eingeben.")
        // Code and pair URL are shown only once a Loaded result is present.
        handoff.value?.let {
            Text(it.code, color = KioskColors.gold, style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
            Text(it.pairUrl, color = Color.White, style = MaterialTheme.typography.bodyLarge)
        }
        // Disabled while a request runs. The form never clears creating itself; loadHandyPairing
        // gets the flag to do so.
        KioskPrimaryButton(
            text = if (creating.value) "Wird erzeugt ..." else "Code erzeugen",
            enabled = !creating.value,
            modifier = Modifier.fillMaxWidth(),
            onClick = {
                onActivity()
                creating.value = true
                scope.launch { loadHandyPairing(repository, session, handoff, message, danger, creating) }
            },
        )
        // Styled as danger only when the helper set danger.
        SettingsMessage(message.value, danger.value)
    }
}

/** Rounds up to whole minutes, e.g. 600 gives "Gültig für 10 Minuten" and 61 "Gültig für 2 Minuten". */
internal fun handyPairingExpiryLabel(expiresInSeconds: Long): String {
    // Adding 59 before the integer division rounds any partial minute up. For example 0 gives 0,
    // 60 gives 1, and 119 gives 2.
    val minutes = (expiresInSeconds + 59L) / 60L
    // The singular form is used only for exactly one minute; 0 gives "Gültig für 0 Minuten".
    return if (minutes == 1L) "Gültig für 1 Minute" else "Gültig für $minutes Minuten"
}

/**
 * Shown by PinChangeForm when the two new PIN entries differ; no request is sent then.
 */
private const val PIN_REPEAT_MISMATCH = "Die PINs stimmen nicht überein."

/** Single-line field; a password keyboard type also hides the input. */
@Composable
internal fun SettingsTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    keyboardType: KeyboardType = KeyboardType.Text,
) {
    // Only these two keyboard types mask the input. Number or Phone, for example, show the digits
    // in clear.
    val secret = keyboardType == KeyboardType.Password || keyboardType == KeyboardType.NumberPassword
    // The field always fills the width on top of the caller's modifier and never wraps to a second
    // line.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.fillMaxWidth(),
        label = { Text(label) },
        singleLine = true,
        visualTransformation = if (secret) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = Color.White,
            unfocusedTextColor = Color.White,
            focusedBorderColor = KioskColors.gold,
            unfocusedBorderColor = KioskColors.panelBorder,
            focusedLabelColor = KioskColors.gold,
            unfocusedLabelColor = KioskColors.muted,
            cursorColor = Color.White,
        ),
    )
}

// Side by side with equal shares when wide enough, stacked at full width otherwise.
@Composable
private fun SettingsForms(wide: Boolean, vararg forms: @Composable (Modifier) -> Unit) {
    // The caller decides wide from its measured width; this function does not measure anything.
    if (wide) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.Top) {
            // weight(1f) on every form gives equal widths. Two forms in a row each get half of the
            // width left after the 16.dp gap.
            forms.forEach { it(Modifier.weight(1f)) }
        }
    } else {
        Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            // When stacked, every form takes the full width.
            forms.forEach { it(Modifier.fillMaxWidth()) }
        }
    }
}

/**
 * A kiosk panel with 24.dp padding, a bold title, then the caller's content in a column.
 */
@Composable
private fun SettingsPanel(title: String, modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    KioskPanel(modifier = modifier) {
        Column(modifier = Modifier.padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(title, color = Color.White, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            content()
        }
    }
}

/**
 * The label's weight pushes the switch to the right edge, whatever the label's length.
 */
@Composable
private fun SettingsSwitchRow(label: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = Color.White, style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            colors = SwitchDefaults.colors(checkedTrackColor = KioskColors.gold, checkedThumbColor = KioskColors.textDark),
        )
    }
}

/**
 * The text and the disabled state both come from the same saving flag, so a running save can't be
 * started twice from this button.
 */
@Composable
private fun SettingsSaveButton(saving: Boolean, onClick: () -> Unit) {
    KioskPrimaryButton(
        text = if (saving) "Speichert ..." else "Speichern",
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        enabled = !saving,
    )
}

/**
 * An outlined button with the kiosk border; it is enabled by default.
 */
@Composable
private fun SettingsSecondaryButton(text: String, onClick: () -> Unit, enabled: Boolean = true) {
    OutlinedButton(
        onClick = onClick,
        enabled = enabled,
        shape = RoundedCornerShape(KioskDimens.smallRadius),
        border = BorderStroke(1.dp, KioskColors.panelBorder),
        colors = ButtonDefaults.outlinedButtonColors(contentColor = Color.White),
    ) {
        Text(text, style = MaterialTheme.typography.titleMedium)
    }
}

// An empty message takes no space.
@Composable
private fun SettingsMessage(text: String, danger: Boolean = false) {
    // Only an exactly empty string is skipped. Text of only spaces still takes a line.
    if (text.isEmpty()) return
    Text(text, color = if (danger) KioskColors.danger else KioskColors.muted, style = MaterialTheme.typography.bodyMedium)
}
