/*
 * Draws one line that sets two teams against each other: each side shows a mark (a flag emoji or
 * an initials chip) followed by its label, with a center label between the sides. TeamMatchupRow
 * lays out the row, TeamMark picks each mark from teamBadge, and InitialsChip draws the chip.
 */
package de.jalrabex.app.ui.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import de.jalrabex.app.data.model.TeamDto

/** A "home − away" team matchup line: flag / kürzel, long name, separator, flag / kürzel,
 *  long name. The labels, the separator and its color are supplied so each caller keeps its own look. */
@Composable
fun TeamMatchupRow(
    home: TeamDto,
    away: TeamDto,
    textStyle: TextStyle,
    modifier: Modifier = Modifier,
    homeLabel: String = teamLabel(home),
    awayLabel: String = teamLabel(away),
    centerLabel: String = "–",
    centerColor: Color = Color.Unspecified,
) {
    // The 8dp spacing applies between all five children, and vertical centering lines up the
    // taller flag or chip with the text.
    Row(modifier = modifier, horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
        TeamMark(home)
        // In a Row, children without a weight are measured first, so the marks and the center
        // label keep their full width. The two names then share what is left and cut off with an
        // ellipsis rather than push the away side out of view.
        Text(homeLabel, modifier = Modifier.weight(1f, fill = false), fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis, style = textStyle)
        // Any center label other than the default dash, for example a score "2:1", is drawn bold,
        // while "–" stays normal weight.
        Text(centerLabel, color = centerColor, fontWeight = if (centerLabel != "–") FontWeight.Bold else FontWeight.Normal, maxLines = 1, style = textStyle)
        TeamMark(away)
        Text(awayLabel, modifier = Modifier.weight(1f, fill = false), fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis, style = textStyle)
    }
}

/** One team's mark: a flag, or a kürzel chip. */
@Composable
private fun TeamMark(team: TeamDto) {
    // canRenderCrest = false is passed to teamBadge, and a Crest result is still covered by its
    // own branch below.
    when (val badge = teamBadge(team, canRenderCrest = false)) {
        is TeamBadge.Flag -> Text(badge.emoji, style = MaterialTheme.typography.headlineSmall)
        is TeamBadge.Initials -> InitialsChip(badge.text)
        // crests are not drawn in this row; show the initials instead
        is TeamBadge.Crest -> InitialsChip(teamInitials(team))
    }
}

@Composable
private fun InitialsChip(text: String) {
    // The fixed 34dp square gives every chip the same footprint, whatever the length of its text.
    Surface(
        modifier = Modifier.size(34.dp),
        shape = MaterialTheme.shapes.small,
        color = MaterialTheme.colorScheme.secondaryContainer,
        contentColor = MaterialTheme.colorScheme.onSecondaryContainer,
    ) {
        Box(contentAlignment = Alignment.Center) {
            Text(text, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, style = MaterialTheme.typography.labelMedium)
        }
    }
}
