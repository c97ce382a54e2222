/*
 * Renders one row of a team selection list. The left side holds an optional flag, the team's
 * display name and an optional secondary label, and a "Gewählt" tag sits on the right when
 * selected. The row draws no background itself; selected only switches text colours to
 * KioskColors.textDark.
 */
package de.jalrabex.app.ui.spieler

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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import de.jalrabex.app.data.model.TeamDto
import de.jalrabex.app.ui.kiosk.KioskColors

@Composable
internal fun TeamSelectItemContent(
    selected: Boolean,
    team: TeamDto,
    secondaryLabel: String
) {
    Row(
        Modifier
            .padding(horizontal = 14.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // weight(1f) gives the left group all remaining width, so a long name ellipsizes instead
        // of pushing the tag out of the row.
        Row(
            Modifier.weight(1f),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // An empty flag is skipped, so no blank Text adds an extra 10dp spacedBy gap before
            // the name.
            specialBetTeamFlag(team).takeIf { it.isNotEmpty() }?.let { flag ->
                Text(
                    text = flag,
                    style = MaterialTheme.typography.titleLarge
                )
            }
            Column {
                Text(
                    text = specialBetTeamDisplayName(team),
                    color = if (selected) KioskColors.textDark else Color.White,
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.titleMedium.copy(fontSize = 20.sp)
                )
                // An empty label adds no Text, leaving the name alone in the column.
                if (secondaryLabel.isNotEmpty()) {
                    Text(
                        text = secondaryLabel,
                        color = if (selected) KioskColors.textDark else KioskColors.muted,
                        style = MaterialTheme.typography.labelMedium
                    )
                }
            }
        }
        // SpaceBetween pushes this tag to the far right edge.
        if (selected) {
            Text(
                text = "Gewählt",
                color = KioskColors.textDark,
                style = MaterialTheme.typography.labelLarge
            )
        }
    }
}
