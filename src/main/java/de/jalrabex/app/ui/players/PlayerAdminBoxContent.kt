/*
 * Lays out the player administration grid for the width its box offers and wires each player
 * action to handlers that share the caller's busy flag, message, PIN-reveal and reload-counter
 * state. All state lives in holders passed in by the caller, so the handlers and the create form
 * write their results straight back into it. The grid reads the current tab and busy values each
 * time this composes.
 */
package de.jalrabex.app.ui.players

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import de.jalrabex.app.data.AppRepository
import de.jalrabex.app.data.PlayerPinResult
import de.jalrabex.app.data.model.AdminPlayerDto
import de.jalrabex.app.printer.PrinterSettingsStore

import kotlinx.coroutines.CoroutineScope

/**
 * Declared on BoxWithConstraintsScope so that maxWidth is available; the function keeps no state
 * of its own and only reads or writes the holders it is given.
 */
@Composable
internal fun BoxWithConstraintsScope.PlayerAdminBoxContent(
    visiblePlayers: List<AdminPlayerDto>,
    nowEpochMs: Long,
    scope: CoroutineScope,
    repository: AppRepository,
    accessToken: String,
    printerSettingsStore: PrinterSettingsStore,
    onUnauthorized: () -> Unit,
    tab: MutableState<PlayerAdminTab>,
    busy: MutableState<Boolean>,
    editing: MutableState<AdminPlayerDto?>,
    actionMessage: MutableState<String?>,
    actionMessageDanger: MutableState<Boolean>,
    pinReveal: MutableState<PinReveal?>,
    reloadKey: MutableIntState,
    onActivity: () -> Unit,
) {
    // maxWidth is in dp and toInt truncates, so a 599.7 dp box is passed as 599; the column count
    // is recomputed whenever the width changes.
    val columns = playerAdminGridColumns(maxWidth.value.toInt())
    // Each action callback receives the tapped player as it. PIN reset, archive and restore also
    // get reloadKey, while revokeHandies does not.
    PlayerGrid(
        players = visiblePlayers,
        tab = tab.value,
        columns = columns,
        nowEpochMs = nowEpochMs,
        busy = busy.value,
        onEdit = { editing.value = it },
        onResetPin = { resetPin(scope, busy, actionMessage, actionMessageDanger, repository, accessToken, printerSettingsStore, onUnauthorized, pinReveal, reloadKey, it) },
        onRevokeHandies = { revokeHandies(scope, busy, actionMessage, actionMessageDanger, repository, accessToken, onUnauthorized, it) },
        onArchive = { archive(scope, busy, actionMessage, actionMessageDanger, repository, accessToken, onUnauthorized, reloadKey, it) },
        onRestore = { restore(scope, busy, actionMessage, actionMessageDanger, repository, accessToken, onUnauthorized, reloadKey, it) },
        modifier = Modifier.fillMaxSize(),
        // The create form is only offered on the active tab; archived players get no header.
        header = if (tab.value == PlayerAdminTab.Active) {
            {
                // onCreate calls onUnauthorized on an Unauthorized result but still returns that
                // result, so the form sees every outcome. onCreated loads printer settings at that
                // moment: autoPrint is true only when the printer is configured and
                // autoPrintPlayerCreate is on. reloadKey is then incremented.
                CreatePlayerForm(
                    enabled = !busy.value,
                    onActivity = onActivity,
                    onCreate = { first, last ->
                        val result = repository.adminCreatePlayer(accessToken, first, last)
                        if (result == PlayerPinResult.Unauthorized) onUnauthorized()
                        result
                    },
                    onCreated = { issued, name ->
                        val printerSettings = printerSettingsStore.load()
                        pinReveal.value = PinReveal(
                            playerId = issued.playerId,
                            name = name,
                            pin = issued.pin,
                            autoPrint = printerSettings.isConfigured && printerSettings.autoPrintPlayerCreate,
                        )
                        reloadKey.intValue++
                    },
                )
            }
        } else {
            null
        },
    )
}
