/*
 * Renders the admin console for a paired tablet: a heading, the signed-in admin's label, a status
 * pill, three action buttons and a logout link. Every action is a callback from the caller, so the
 * composable holds no state and only chooses the layout. compactActions decides whether the three
 * buttons stack vertically or sit in one row.
 */
package de.jalrabex.app.ui.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import de.jalrabex.app.data.AdminSession
import de.jalrabex.app.ui.kiosk.KioskColors
import de.jalrabex.app.ui.kiosk.KioskPillTone
import de.jalrabex.app.ui.kiosk.KioskPrimaryButton
import de.jalrabex.app.ui.kiosk.KioskStatusPill

/**
 * Stateless: the caller owns the session and carries out navigation, logout or unpairing when the
 * matching lambda fires.
 */
@Composable
internal fun AdminConsoleContent(
    session: AdminSession,
    compactActions: Boolean,
    onLogout: () -> Unit,
    onManagePlayers: () -> Unit,
    onOpenTheke: () -> Unit,
    onUnpair: () -> Unit,
) {
    Column(
        modifier = Modifier.padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp),
    ) {
        Text(
            "Admin",
            style = MaterialTheme.typography.headlineLarge,
            color = Color.White,
            fontWeight = FontWeight.Bold,
        )
        // Falls back to plain "Angemeldet" when adminDisplayLabel returns a blank string;
        // otherwise it adds a prefix, so a label L becomes "Angemeldet als L".
        Text(
            text =
                adminDisplayLabel(session.displayName, session.email)
                    .takeIf { it.isNotBlank() }
                    ?.let { "Angemeldet als $it" } ?: "Angemeldet",
            style = MaterialTheme.typography.titleMedium,
            color = KioskColors.muted,
        )
        // Shown on every render, whatever the session holds.
        KioskStatusPill("Tablet gekoppelt", KioskPillTone.Success)
        // Compact mode stacks the buttons in a column with 12dp gaps; otherwise they share one
        // top-aligned row with the same gaps. Both branches keep the same order and callbacks.
        if (compactActions) {
            Column(
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                KioskPrimaryButton(
                    text = "Spieler verwalten",
                    onClick = onManagePlayers,
                )
                KioskPrimaryButton(
                    text = "Theke \u00f6ffnen",
                    onClick = onOpenTheke,
                )
                AdminSecondaryButton("Tablet neu koppeln", onUnpair)
            }
        } else {
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                KioskPrimaryButton("Spieler verwalten", onManagePlayers)
                KioskPrimaryButton("Theke \u00f6ffnen", onOpenTheke)
                AdminSecondaryButton("Tablet neu koppeln", onUnpair)
            }
        }
        // Placed after both branches, so logout stays below the action group in either mode.
        AdminTextAction("Admin abmelden", onLogout)
    }
}
