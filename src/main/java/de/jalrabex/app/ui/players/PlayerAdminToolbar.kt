/*
 * Draws the header of the player admin: a back button, a title and a Players/Rounds segment
 * choice, plus Active and Archived tabs with their counts when the players segment is shown. The
 * toolbar holds no state. Segment, tab and counts come from the caller, and each tap only reports
 * the chosen value back through a callback. PlayerFormMessage, AdminScreenButtonLabel and
 * PlayerAdminButton are the small pieces the player forms reuse, so a change to their look applies
 * everywhere they appear.
 */
package de.jalrabex.app.ui.players

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import de.jalrabex.app.ui.kiosk.KioskColors

/**
 * Back, the Players/Rounds segment and, for players, the Active/Archived tabs with their counts.
 */
@Composable
internal fun PlayerAdminToolbar(
    segment: PlayerAdminSegment,
    tab: PlayerAdminTab,
    activeCount: Int,
    archivedCount: Int,
    onSegmentChange: (PlayerAdminSegment) -> Unit,
    onTabChange: (PlayerAdminTab) -> Unit,
    onBack: () -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            PlayerAdminButton(title = "Zurück", onClick = onBack)
            // Takes the remaining width and ends in an ellipsis, so the segment chips keep their
            // space on narrow screens.
            Text(
                text = "Spieler verwalten",
                modifier = Modifier.weight(1f),
                color = Color.White,
                style = MaterialTheme.typography.headlineMedium,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Tapping the segment that is already selected still calls onSegmentChange; the caller
            // decides whether anything changes.
            PlayerAdminChoice("Spieler", segment == PlayerAdminSegment.Players) {
                onSegmentChange(PlayerAdminSegment.Players)
            }
            PlayerAdminChoice("Runden", segment == PlayerAdminSegment.Rounds) {
                onSegmentChange(PlayerAdminSegment.Rounds)
            }
        }
        // The tabs only split the player list, so the rounds segment shows none.
        if (segment == PlayerAdminSegment.Players) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The count is written into the label as given, e.g. activeCount 12 reads Aktiv
                // (12).
                PlayerAdminChoice("Aktiv ($activeCount)", tab == PlayerAdminTab.Active) {
                    onTabChange(PlayerAdminTab.Active)
                }
                PlayerAdminChoice("Archiviert ($archivedCount)", tab == PlayerAdminTab.Archived) {
                    onTabChange(PlayerAdminTab.Archived)
                }
            }
        }
    }
}

/**
 * A FilterChip at least 48 dp tall. The selected chip turns gold with dark text, and unselected
 * chips keep white text.
 */
@Composable
private fun PlayerAdminChoice(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    FilterChip(
        selected = selected,
        onClick = onClick,
        label = { AdminScreenButtonLabel(title = label) },
        modifier = Modifier.heightIn(min = 48.dp),
        colors = FilterChipDefaults.filterChipColors(
            labelColor = Color.White,
            selectedContainerColor = KioskColors.gold,
            selectedLabelColor = KioskColors.textDark,
        ),
    )
}

/** Message line above a list or in a form; danger is red, otherwise the green confirmation. */
@Composable
internal fun PlayerFormMessage(
    message: String,
    danger: Boolean,
) {
    Text(
        text = message,
        color = if (danger) KioskColors.danger else KioskColors.success,
        style = MaterialTheme.typography.titleMedium,
    )
}

/** Label of the admin screens' buttons; the colour comes from the button. */
@Composable
internal fun AdminScreenButtonLabel(title: String) {
    Text(
        text = title,
        style = MaterialTheme.typography.titleMedium,
        fontWeight = FontWeight.Bold,
    )
}

/** The outlined button of the player and round admin, styled like its retry button. */
@Composable
internal fun PlayerAdminButton(
    title: String,
    onClick: () -> Unit,
    enabled: Boolean = true,
    contentColor: Color = KioskColors.gold,
) {
    // enabled is passed through to OutlinedButton, which greys the button and ignores taps; border
    // and shape stay the same.
    OutlinedButton(
        onClick = onClick,
        modifier = Modifier.heightIn(min = 48.dp),
        enabled = enabled,
        shape = MaterialTheme.shapes.large,
        border = BorderStroke(1.dp, KioskColors.panelBorder),
        colors = ButtonDefaults.outlinedButtonColors(contentColor = contentColor),
    ) {
        AdminScreenButtonLabel(title = title)
    }
}
