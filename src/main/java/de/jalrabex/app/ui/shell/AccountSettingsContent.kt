/*
 * Builds the settings screen body as a Compose layout: a fixed header with a dismiss action, then
 * a scrolling, horizontally centered column whose contents depend on who is signed in. An admin
 * session gets kiosk controls, printer settings and the admin panel, while a player session gets
 * only the player panel. The repository and both update callbacks are passed straight through to
 * the panels. The screen holds no state of its own beyond the scroll position.
 */
package de.jalrabex.app.ui.shell

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import de.jalrabex.app.data.AdminSession
import de.jalrabex.app.data.AppRepository
import de.jalrabex.app.ui.spieler.PlayerSession

@Composable
fun AccountSettingsContent(
    subtitle: String,
    onDismiss: () -> Unit,
    activeAdmin: AdminSession?,
    kioskEnabled: Boolean,
    deviceOwner: Boolean,
    onSetKioskMode: (Boolean) -> Unit,
    onOpenAndroidSettings: () -> Unit,
    onOpenHomeSettings: () -> Unit,
    onActivity: () -> Unit,
    playerSession: PlayerSession?,
    repository: AppRepository,
    onAdminUpdated: (AdminSession) -> Unit,
    onPlayerUpdated: (PlayerSession) -> Unit,
) {
    Column(
        modifier = Modifier.padding(horizontal = 28.dp, vertical = 24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        SettingsHeader(subtitle = subtitle, onDismiss = onDismiss)

        // Inside the outer Column, weight with fill = false lets this area take up to the space
        // left under the header without being stretched to fill it, so the header stays in place
        // while the panels scroll.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f, fill = false)
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // The order of the branches matters: when both sessions are non-null, the admin branch
            // wins and the player panel is not shown. When both are null, nothing is drawn below
            // the header.
            when {
                activeAdmin != null -> {
                    // The kiosk form, printer panel and admin panel all use the same width
                    // modifiers, so they line up as one 720 dp column.
                    KioskModeForm(
                        enabled = kioskEnabled,
                        deviceOwner = deviceOwner,
                        onEnabledChange = onSetKioskMode,
                        onOpenAndroidSettings = onOpenAndroidSettings,
                        onOpenHomeSettings = onOpenHomeSettings,
                        onActivity = onActivity,
                        modifier = Modifier
                            .fillMaxWidth()
                            .widthIn(max = 720.dp),
                    )

                    PrinterSettingsPanel(
                        onActivity = onActivity,
                        modifier = Modifier
                            .fillMaxWidth()
                            .widthIn(max = 720.dp),
                    )

                    BoxWithConstraints(
                        modifier = Modifier
                            .fillMaxWidth()
                            .widthIn(max = 720.dp),
                    ) {
                        // The admin panel gets the same onActivity callback as the other widgets,
                        // so every panel reports interaction the same way.
                        AdminPanelContent(
                            repository = repository,
                            session = activeAdmin,
                            onUpdated = onAdminUpdated,
                            onActivity = onActivity,
                        )
                    }
                }

                // The player panel is allowed a wider 980 dp limit than the admin widgets.
                playerSession != null -> {
                    BoxWithConstraints(
                        modifier = Modifier
                            .fillMaxWidth()
                            .widthIn(max = 980.dp),
                    ) {
                        PlayerPanelContent(
                            repository = repository,
                            session = playerSession,
                            onActivity = onActivity,
                            onUpdated = onPlayerUpdated,
                        )
                    }
                }
            }
        }
    }
}
